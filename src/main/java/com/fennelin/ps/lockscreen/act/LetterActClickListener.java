/*
 * Opens the profile page of the chat's other user from the one-to-one letter screen whenever the
 * attached view is clicked.
 */
package com.fennelin.ps.lockscreen.act;

import android.view.View;

import com.fennelin.ps.lockscreen.util.Navigator;

class LetterActClickListener implements View.OnClickListener{
	LetterActClickListener(MsgOne2OneLetterAct letterAct) {
		this.letterAct = letterAct;
	}
	final MsgOne2OneLetterAct letterAct;
	@Override
	public void onClick(View v) {
		Navigator.openUserCenterFromChat(letterAct, letterAct.chatUser,true);
	}
	
}
