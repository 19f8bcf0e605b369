/*
 * Plain data holders as static nested classes: user profile strings, product and price strings,
 * eight integer counters, and a candidate name with count and rank. They have public fields and no
 * behaviour, so callers read and write them directly.
 */
package pkg.zerahan.meet_zrh.data;

public class DataGroup {
	public static class LoginInfo  {
		public String UserIdx;
		public String Email;
		public String Name;
		public String Number;
		public String NickName;
		public String FileIdx;
		public String FilePath;
		public String FileName;
		public String Stat;
		public String Block;
		
		/**
		 * Every field starts as an empty string rather than null, so a fresh instance can be
		 * compared or concatenated before it is filled.
		 */
		public LoginInfo() {
			UserIdx = "";
			Email = "";
			Name = "";
			Number = "";
			NickName = "";
			FileIdx = "";
			FilePath = "";
			FileName = "";
			Stat = "";
			Block = "";
		}
	}
	public static class VendingInfo{
		public String ProductId;
		public String Type;
		public String Price;
		public String PriceAmountMicros;
		public String PriceCurrencyCode;
		public String Title;
		public String Desc;
	}
	
	public static class Filter_Type{
		
		public int nTop = 0;
		public int nBottom  = 0;
		public int nAcce = 0;
		public int nDress = 0;
		public int nOuter = 0;
		public int nBag = 0;
		public int nShoes = 0;
		public int nAll = 0;
		
	}
	public static class Vote
	{
		public String strCandidate;
		public int    nCount;
		public int    nRank;
	
	}
	

}
