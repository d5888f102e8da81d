/*
 * Learn screen view contract; it adds nothing to BaseView.
 */
package com.thread.TURBO.ui.fragment.learn;

import mvp.BaseView;

public interface LearnView extends BaseView {

}
