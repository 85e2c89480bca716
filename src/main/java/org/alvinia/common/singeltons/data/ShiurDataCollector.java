package org.alvinia.common.singeltons.data;

import org.alvinia.common.entitys.ShiurInfo;
import org.alvinia.common.singeltons.DafHttpService;
import org.alvinia.interfaces.IInfoLoaded;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * this manager collects the daf time-point data, from the cache or from the network, and returns a ShiurInfo.
 */
public class ShiurDataCollector
{
	/**
	 * The work runs on a new thread, so infoLoaded is called on that thread, not the caller's.
	 */
	public static void getInfoByDafName(final String dafName , int dafIndex,final String imageUrlFormat,  final IInfoLoaded listner)
	{

		new Thread(new Runnable() {
			@Override
			public void run() {


				ShiurInfo data = null;

				CacheManager manager = CacheManager.getInstance();
				JSONObject results =  manager.getDafTimepointsInfo(dafName);

				String finalUrlFormat = imageUrlFormat;

				// On a cache miss the timepoints come from the network and the caller's image
				// format is kept. On a hit, both come from the cache.
				if (results == null) {
					DafHttpService service = DafHttpService.getInstance();
					results = service.getDafTimepointsInfo(dafName);
				}
				else
				{
					finalUrlFormat =manager.getDafImageUrlFormat(dafName);
				}



				data = new ShiurInfo(results,finalUrlFormat);

				listner.infoLoaded(data);

			}
		}).start();

	}

	/**
	 * @param masechtName
	 * @param daf
	 * @param amudChar
	 * @return a Json Array of the downloaded Timepoints
	 */
	public  static JSONArray getAmudInfo(String masechtName, String daf ,String amudChar)
	{

       // Runs on the calling thread, with no thread of its own.
       DafHttpService service = DafHttpService.getInstance();
        return service.getAmudInfo(masechtName, daf,amudChar) ;

	}

}
