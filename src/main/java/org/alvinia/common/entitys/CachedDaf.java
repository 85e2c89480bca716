/*
 * Describes one daf stored on the device: its tractate, its daf number, a path for each of the
 * three video types, byte sizes for each and a checked flag per type for selection. Sizes stay
 * zero until SetSize runs, so IsEmptyCachedDaf reports true before that.
 */
package org.alvinia.common.entitys;

import org.alvinia.common.dateutils.JewishUtil;
import org.alvinia.common.utils.Utils;

public class CachedDaf {
	private boolean mIntroChecked;
	private boolean mShiurChecked;
	private boolean mReviewChecked;
	private int nDafIndex;
	private String sPathIntroduction;
	private String sPathShiur;
	private String sPathReview;
	/**
	 * Returns fixed text and does not depend on the stored sizes.
	 */
	public String GetSize() {
		return "64 MB";
	}
	/**
	 * An empty path means the video is absent. Paths must be non-null, because isEmpty on null
	 * throws NullPointerException.
	 */
	public boolean HasIntroduction() {
		return !sPathIntroduction.isEmpty();
	}


	public boolean HasShiur() {
		return !sPathShiur.isEmpty();
	}


	public boolean HasReview() {
		return !sPathReview.isEmpty();
	}

	public CachedDaf(String sMasechtaName, int iDaf, String pathIntroduction,String pathShiur, String pathReview) {
		this.sMasechtaName = sMasechtaName;
		nDafIndex = iDaf;
		sPathIntroduction = pathIntroduction;
		sPathShiur = pathShiur;
		sPathReview = pathReview;
	}
	private String sMasechtaName;
	private long nIntroSize;
	private long nReviewSize;
	private long nShiurSize;
	private long nAllSize;

	/**
	 * Example: ("Berachos", 2) gives "Berachos 2 - ", then the Hebrew tractate name, the Hebrew
	 * word for daf and the letter for 2.
	 */
	public String GetFullName() {

		String strFullName = sMasechtaName + " " + Integer.toString(nDafIndex) + " - " + JewishUtil.getHebrewMasechta(sMasechtaName) + " דף " + JewishUtil.getHebrewNumber(nDafIndex);
		return strFullName;
	}

	/**
	 * nAllSize is computed only here, so it stays in step with the parts only when sizes are set
	 * through this method.
	 */
	public void SetSize(long nIntroSize, long nShiurSize, long nReviewSize) {
		this.nIntroSize = nIntroSize;
		this.nShiurSize = nShiurSize;
		this.nReviewSize = nReviewSize;
		this.nAllSize = this.nIntroSize + this.nShiurSize + this.nReviewSize;
	}
	public String GetMasechta(){
		return sMasechtaName;
	}
	public int GetIndex(){
		return nDafIndex;
	}
	public String GetIntroSizeText(){
		return Utils.humanReadableByteCount(nIntroSize,true);
	}

	public String GetReviewSizeText(){
		return Utils.humanReadableByteCount(nReviewSize,true);
	}

	public String GetShiurSizeText(){
		return Utils.humanReadableByteCount(nShiurSize,true);
	}
	public String GetAllSizeText(){
		return Utils.humanReadableByteCount(nAllSize,true);
	}
	public long GetIntroSize(){
		return nIntroSize;
	}
	public long GetReviewSize(){
		return nReviewSize;
	}
	public long GetShiurSize(){
		return nShiurSize;
	}
	public long GetAllSize(){
		return nAllSize;
	}

	/**
	 * Example: "Berachos" with daf 5 gives "berachos_5".
	 */
	public String ToKeyName() {
		return sMasechtaName.toLowerCase() + "_" + Integer.toString(nDafIndex);
	}
	/**
	 * Any VideoType other than the three handled cases leaves all flags unchanged.
	 */
	public void SetCheck(VideoType eType,boolean cheked)
	{
		switch (eType)
		{
			case SHIUR: mShiurChecked = cheked; break;
			case REVIEW: mReviewChecked = cheked; break;
			case INTRODUCTION: mIntroChecked = cheked; break;
		}
	}

	public boolean GetChecked(VideoType eType)
	{
		switch (eType)
		{
			case SHIUR: return mShiurChecked;
			case REVIEW: return mReviewChecked;
			case INTRODUCTION: return mIntroChecked;
		}
		return false;
	}

	public void SetCheckAll(boolean bCheked)
	{
		mReviewChecked = bCheked;
		mIntroChecked=bCheked;
		mShiurChecked = bCheked;
	}

	/**
	 * True only when all three flags are set, whether or not each video exists.
	 */
	public boolean GetAllChecked()
	{
		return mReviewChecked && mIntroChecked && mShiurChecked;
	}
	public boolean IsEmptyCachedDaf(){
		return (GetIntroSize() + GetShiurSize() + GetReviewSize()) == 0;
	}
}
