/*
 * Reads the system properties line, ad.rule and, if present, start, then opens Act_Main through
 * AppHost with those values. After the startup chain has run, it prints the title bar, the four
 * header texts, the screen shown and every toast, then stops host.backend. The screen shown is
 * either the activity started next or the name of the flipper's displayed child.
 */
package pkg.zerahan.meet_zrh;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): runs Act_Main under Robolectric as a phone with the line number -Dline starts it, against
 * the backend stand-in, lets the startup chain run and prints what the screen then shows. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * Indexed by ViewFlipper child: 0 is history through 4 members, and 5 is the screen shown when
	 * no meet exists yet.
	 */
	private static final String[] TABS = { "history", "notices", "votes", "ledger", "members", "no meet yet: create one" };

	@Test
	public void start() throws Exception {
		AppHost host = new AppHost(System.getProperty("line", "01012345678"), System.getProperty("ad.rule", "naver:3,admob:5"));
		Intent intent = new Intent();
		if (System.getProperty("start") != null)
			intent.putExtra("start", System.getProperty("start"));
		Act_Main main = host.startMain(intent);

		System.out.println("title bar : " + text(main, R.id.main_txt_title));
		for (int id : new int[] { R.id.main_txt_line_info, R.id.main_txt_line_noti, R.id.main_txt_member, R.id.main_txt_money })
			System.out.println("header    : " + text(main, id));
		// Peeking leaves the intent queued. If the startup chain opened another activity, its
		// short class name is printed instead of a tab.
		Intent next = shadowOf(main).peekNextStartedActivity();
		int tab = ((ViewFlipper) main.findViewById(R.id.main_view_flipper)).getDisplayedChild();
		System.out.println("screen    : " + (next != null ? next.getComponent().getShortClassName() + " opened" : TABS[tab]));
		for (String toast : AppHost.toasts())
			System.out.println("toast     : " + toast);
		host.backend.stop();
	}

	private static String text(Act_Main main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}
}
