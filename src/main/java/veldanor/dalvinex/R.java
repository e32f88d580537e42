package veldanor.dalvinex;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	
	public static final class layout {
		public static final int auth_dialog = 0x7f03001a;
	}


	public static final class id {
		public static final int webv = 0x7f0b0068; //ID of the web view
	}
}
