package com.garnorex.base.ui;

/**
 * Base of the screens that host fragments; the same life cycle as BaseActivity (getLayoutId,
 * initData, init).
 */
public abstract class BaseFragmentActivity extends BaseActivity {
}
