/*
 * Saves each new Firebase messaging token under FirebaseToken in the SuperOkeyUserDataNew
 * preferences that the game screens read; apply writes it in the background.
 */
package com.talravan.superokey;

import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {
	@Override
	public void onNewToken(String token) {
		
		SharedPreferences user =this.getSharedPreferences("SuperOkeyUserDataNew",MODE_PRIVATE);
		SharedPreferences.Editor ed = user.edit();
		ed.putString("FirebaseToken", token);
		ed.apply();
	}
}
