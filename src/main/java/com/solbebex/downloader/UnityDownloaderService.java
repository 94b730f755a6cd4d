/*
 * Configures the expansion-file downloader service with a licensing key, the salt from BaseCofing,
 * and UnityAlarmReceiver as its alarm receiver class.
 */
package com.solbebex.downloader;

import com.talribex.bodhirun.util.BaseCofing;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class UnityDownloaderService extends DownloaderService {
	@Override
	public String getPublicKey() {
		return "YOUR_BASE64_PUBLIC_KEY";
	}
	
	@Override
	public byte[] getSALT(){
		return BaseCofing.SALT;
	}

	@Override
	public String getAlarmReceiverClassName() {
		return UnityAlarmReceiver.class.getName();
	}
}
