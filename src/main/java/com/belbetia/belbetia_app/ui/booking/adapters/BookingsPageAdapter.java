/*
 * Supplies the two pages of a bookings pager: transactions at index 0 and statements at index 1,
 * with tab titles in the same order. getItem and getItemByPosition both build a new fragment for
 * the index and pass the index to it. Both return null for any other position.
 */
package com.belbetia.belbetia_app.ui.booking.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.booking.fragments.StatementsFragment;
import com.belbetia.belbetia_app.ui.booking.fragments.TransactionsFragment;
import com.belbetia.belbetia_app.ui.home.adapters.BasePageAdapter;

public class BookingsPageAdapter extends BasePageAdapter {

	/**
	 * Page count, returned by both getCount and getItemsNumber.
	 */
	private static final int NUM_ITEMS = 2;
	private static final int TRANSACTIONS_INDEX = 0;
	private static final int STATEMENTS_INDEX = 1;

	public BookingsPageAdapter(FragmentManager fm, Context context) {
		super(fm,context);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
			case TRANSACTIONS_INDEX:
				return TransactionsFragment.newInstance(position);
			case STATEMENTS_INDEX:
				return StatementsFragment.newInstance(position);
		}
		return null;
	}

	@Override
	protected Fragment getItemByPosition(int position) {
		switch (position) {
			case TRANSACTIONS_INDEX:
				return TransactionsFragment.newInstance(position);
			case STATEMENTS_INDEX:
				return StatementsFragment.newInstance(position);
		}
		return null;
	}

	@Override
	protected String[] getPagerNameList() {
		// The title order must match TRANSACTIONS_INDEX and STATEMENTS_INDEX.
		return new String[] {
				getString(R.string.transactions_tab),
				getString(R.string.statements_tab)
		};
	}

	@Override
	public int getCount() {
		return NUM_ITEMS;
	}

	@Override
	protected int getItemsNumber() {
		return NUM_ITEMS;
	}

}
