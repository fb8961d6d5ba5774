/*
 * Action bar contract that BaseActivity implements: the setters configure the bar, and the two
 * on...Action methods receive its clicks.
 */
package com.torterio.base.activity;

public interface IActionBar {
	public void setActionBarEnable(boolean enable);

	public void setTitle(String title);

	public void setTitle(int resid);

	public void setBackActionEnable(boolean enable);

	public void setRightText(String text);

	public void onBackAction();

	public void onRightTextAction();

	public void setRightTextActionEnable(boolean enable);
}
