/*
 * Marker view type for the sharing screen. It adds nothing beyond the base view.
 */
package com.thread.TURBO.ui.fragment.spreadword;

import mvp.BaseView;

public interface SpreadWordView extends BaseView {
}
