/*
 * Adds an email-verified callback to the sign-in and progress views.
 */
package com.thread.TURBO.ui.layout

import base.ProgressView
import com.thread.TURBO.login.SignInView

interface VerificationView : SignInView, ProgressView {
    fun onEmailVerified()
}
