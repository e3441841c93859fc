/*
 * Registers the archive period code type with six fixed options, each keyed by a numeric string
 * and labelled with a localisation key that is resolved elsewhere.
 */
package com.fenvoza.contentcore.code;

import com.fenvoza.platform.FixedCodeType;

public class ArchiveTime extends FixedCodeType {
	public static String CodeType = "ArchiveTime";
	public static String M1 = "1";
	public static String M3 = "3";
	public static String M6 = "6";
	public static String M12 = "12";
	public static String M24 = "24";
	public static String NoLimit = "999999";
	
	/**
	 * The keys are read from the non-final static fields when each instance is built, so every
	 * instance registers the values those fields hold at that moment.
	 */
	public ArchiveTime() {
		super(CodeType, "@{Contentcore.ArchivePeriod}", true, false);
		addFixedItem(M1, "@{Contentcore.OneMonthLater}", null);
		addFixedItem(M3, "@{Contentcore.ThreeMonthLater}", null);
		addFixedItem(M6, "@{Contentcore.SixMonthLater}", null);
		addFixedItem(M12, "@{Contentcore.TwelveMonthLater}", null);
		addFixedItem(M24, "@{Contentcore.TwentuFourMonthLater}", null);
		addFixedItem(NoLimit, "@{Contentcore.NaverArchive}", null);
	}
}
