package com.norbedor.android.ui.utilities

import android.content.Context

class UtilitiesComponent(context: Context) {
    // The application context, so a view model holding the provider does not keep an activity.
    val stringProvider: StringProvider = object : StringProvider {
        private val appContext = context.applicationContext

        override fun getString(resId: Int): String = appContext.getString(resId)

        override fun getString(resId: Int, vararg formatArgs: Any?): String =
            appContext.getString(resId, *formatArgs)
    }
}

fun utilitiesComponent(context: Context) = UtilitiesComponent(context)
