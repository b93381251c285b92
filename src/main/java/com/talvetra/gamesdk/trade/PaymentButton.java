/*
 * Builds a button for one PaymentOption. Its text is the title and the fee text joined by two
 * spaces. Its background follows the pressed, selected and disabled states, and a click selects
 * the button and notifies the option.
 */
package com.talvetra.gamesdk.trade;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.Button;

/**
 * 显示一个选项的名称和金额，点击时选中它
 */
class PaymentButton extends Button
{
	public PaymentButton(Context context, final PaymentOption option)
	{
		super(context);
		setText(option.getTitle() + "  " + option.getFeeText());
		setTextColor(0xFF222222);
		// StateListDrawable uses the first entry that matches, so pressed outranks selected and
		// disabled. The empty state set matches anything, so it must stay last.
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0xFF9CC3EE));
		background.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(0xFFC9DDF5));
		background.addState(new int[] { -android.R.attr.state_enabled }, new ColorDrawable(0xFFE0E0E0));
		background.addState(new int[] {}, new ColorDrawable(0xFFF5F5F5));
		setBackgroundDrawable(background);
		setEnabled(option.isEnabled());
		setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// This click only ever selects; nothing here clears the selected state.
				setSelected(true);
				option.onSelected();
			}
		});
	}
}
