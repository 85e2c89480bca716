/*
 * Represents one daf in a learning schedule with its video URLs, image format, date, tractate and
 * a display name. The full constructor takes the tractate from the name up to its last underscore.
 * The one-argument constructor splits the name into two or three parts and sets no date or URLs.
 * Sorting compares dates, so it needs Dafs built with a date.
 */
package org.alvinia.common.entitys;

import java.util.Calendar;

public class Daf implements Comparable<Daf> {
	public int index;
	public int dafIndex;
	public String introductionUrl = "";
	public String reviewUrl = "";
	public String shiurUrl = "";
	public String shiurImageFormat = "";
	public String name;
	private JewishDate mDate;
	private Masechta mMasechta;
	public String mDecoratedName;

	public Daf(int index, int dafIndex, String name, String introductionUrl,
			String shiurUrl, String reviewUrl, String shiurImageFormat,
			JewishDate date) {
		this.index = index;
		this.dafIndex = dafIndex;
		this.introductionUrl = introductionUrl;
		this.shiurUrl = shiurUrl;
		this.reviewUrl = reviewUrl;
		this.shiurImageFormat = shiurImageFormat;
		this.name = name;
		this.mDate = date;
		String[] temp = name.split("_");
		
		// The name must contain an underscore; otherwise lastIndexOf gives -1 and substring throws
		// StringIndexOutOfBoundsException.
		this.mMasechta = Masechta.fromString(name.substring(0, name.lastIndexOf("_")));
		this.mDecoratedName = "";
		for (String string : temp) {
			// Each underscore part is capitalized, so "rosh_hashana_12" becomes "Rosh Hashana 12",
			// and one-character parts are added unchanged.
			if(string.length()>1){
				this.mDecoratedName += string.substring(0, 1).toUpperCase() + string.substring(1) + " ";
			}
			else{
				this.mDecoratedName += string +" ";
				
			}
		}
		this.mDecoratedName = this.mDecoratedName.trim();
	}
	/**
	 * Example: "berachos_5" gives "Berachos 5" with dafIndex 5, and "rosh_hashana_12" gives
	 * "Rosh_hashana 12" with dafIndex 12. Any other part count leaves mMasechta and mDecoratedName
	 * null and dafIndex 0.
	 */
	public Daf(String name){
		this.name = name;
		String[] temp = name.split("_");
		/* 2 for MasechtaName_Daf */
		if(temp.length==2){
			this.mMasechta = Masechta.fromString(temp[0]);
			this.mDecoratedName = temp[0].substring(0, 1).toUpperCase() + temp[0].substring(1) + " "+temp[1];
			this.dafIndex = Integer.parseInt(temp[1]);
		}
		/* 3 for designated Masecehta like Rosh_hashana_Daf */
		if(temp.length==3){
			this.mMasechta = Masechta.fromString(temp[0]+"_"+temp[1]);
			this.mDecoratedName = temp[0].substring(0, 1).toUpperCase() + temp[0].substring(1) + "_"+temp[1]+" "+temp[2];
			this.dafIndex = Integer.parseInt(temp[2]);
			
		}
	}

	/**
	 * mDate is null for Dafs built from a name alone, so this throws NullPointerException for
	 * them.
	 */
	public Calendar getDate() {
		return mDate.getDate();
	}
	public JewishDate getJewishDate(){
		return mDate;
	}
	
	public String getDecoretedName() {

		return mDecoratedName;
	}

	public int getDafIndex() {
		return dafIndex;
	}

	public Masechta getMasechta() {
		return mMasechta;
	}

	/*
	 * This method is convenient to allow sorting OOB
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Daf daf) {

		return getDate().compareTo(daf.getDate());
	}

	/**
	 * Uses the enum constant name, so Masechta.Berachos with daf 5 gives "Berachos/5".
	 * toLocalFileName uses toString instead.
	 */
	public String toServerExt() {
	/* Format should be Masechta/Daf */
		return mMasechta.name() +"/"+Integer.toString(dafIndex);
	}

	public String toLocalFileName() {
		return mMasechta.toString() + "_" + Integer.toString(dafIndex)+".html";
	}

}
