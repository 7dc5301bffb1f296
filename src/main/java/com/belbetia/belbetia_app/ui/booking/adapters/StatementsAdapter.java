/*
 * Lists statements in a RecyclerView, with one statement_item_view row per entry. addAll replaces
 * the adapter's own list and notifies the view. Binding writes the date, the amount with its
 * currency and the code into the holder, and also stores the statement and the context there. Each
 * holder's click listener is attached once when the holder is created and opens the details of the
 * statement bound most recently.
 */
package com.belbetia.belbetia_app.ui.booking.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.bookings.statements.BaseStatement;
import com.belbetia.belbetia_app.model.bookings.statements.Statement;
import com.belbetia.belbetia_app.ui.booking.activities.StatementDetailsActivity;
import com.belbetia.belbetia_app.utils.time.TimeUtils;
import com.belbetia.belbetia_service.navigation.NavigationService;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class StatementsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private LayoutInflater inflater;
	private Context context;
	private List<BaseStatement> statements;

	public StatementsAdapter(Context context) {

		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.statements = new ArrayList<>();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated against the parent without attaching, so the RecyclerView can apply its layout
		// params and add the row itself.
		View view = inflater.inflate(R.layout.statement_item_view, parent, false);
		return new StatementsViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		setupStatementEntry((StatementsViewHolder) holder, position);
	}

	@Override
	public int getItemCount() {
		return getCurrentStatementsCount();
	}

	private int getCurrentStatementsCount() {
		return statements.size();
	}

	public Object getItem(int position) {
		// Returns null on an empty list instead of throwing; on a non-empty list, an out-of-range
		// position still throws from List.get.
		if (statements == null || statements.isEmpty()) {
			return null;
		}
		return statements.get(position);
	}

	public void addAll(List<? extends BaseStatement> statementList) {
		// A null list keeps the current entries, but the view is notified either way.
		if (statementList != null) {
			statements.clear();
			statements.addAll(statementList);
		}
		notifyDataSetChanged();
	}

	public void clear() {
		statements.clear();
	}

	private void setupStatementEntry(StatementsViewHolder holder, int position) {

		BaseStatement statement = (BaseStatement) getItem(position);
		DateTime startTime = TimeUtils.belbetiaTime(statement.getDate());
		// Context and statement are set on every bind because a recycled holder would otherwise
		// keep the previous row's values, which its click listener reads.
		holder.context = context;
		holder.statement = statement;
		holder.startTime.setText(TimeUtils.printDateWithLocalFormat(startTime));
		holder.amount.setText(statement.getPrice().getPriceWithCurrency(true));
		holder.code.setText(statement.getCode());
	}

	static class StatementsViewHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.statement_start_time)
		public TextView startTime;
		@BindView(R.id.statement_amount)
		public TextView amount;
		@BindView(R.id.statement_code)
		public TextView code;
		public Context context;
		public BaseStatement statement;

		public StatementsViewHolder(View view) {
			super(view);
			ButterKnife.bind(this, view);
			// Attached once per holder; the listener reads the statement field when clicked, not
			// when created.
			onShowTransactionDetailsClickListener(view);
		}
		private void onShowTransactionDetailsClickListener(View view) {
			view.setBackgroundResource(R.drawable.booking_item_selector);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// False for a transaction's row and while statement is still null, before the
					// first bind.
					if(statement instanceof Statement)
						NavigationService.getInstance().navigateTo(StatementDetailsActivity.class, (Statement) statement);
				}
			});
		}
	}
}
