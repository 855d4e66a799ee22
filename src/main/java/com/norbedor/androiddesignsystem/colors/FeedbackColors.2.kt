package com.norbedor.androiddesignsystem.colors

import androidx.compose.ui.graphics.Color

/**
 * Colors are ARGB with a leading 0xFF alpha, so every token is fully opaque. In each family, 01 is
 * the darkest shade and 05 the lightest.
 */
private val Error01 = Color(0xFF880202)

private val Error02 = Color(0xFFD44141)

private val Error03 = Color(0xFFF5A19C)

private val Error04 = Color(0xFFFBCBCB)

private val Error05 = Color(0xFFFFF1F1)

private val Warning01 = Color(0xFF673700)

private val Warning02 = Color(0xFFFFAA22)

private val Warning03 = Color(0xFFFFCC7A)

private val Warning04 = Color(0xFFFFE4B8)

private val Warning05 = Color(0xFFFFF6DF)

private val Information01 = Color(0xFF264E77)

private val Information02 = Color(0xFF4576C2)

private val Information03 = Color(0xFF6A91CE)

private val Information04 = Color(0xFFA2BBE0)

private val Information05 = Color(0xFFE1E9F5)

private val Success01 = Color(0xFF105843)

private val Success02 = Color(0xFF1A936F)

private val Success03 = Color(0xFF76BEA9)

private val Success04 = Color(0xFFBADFD4)

private val Success05 = Color(0xFFDDEFE9)

/**
 * Every parameter defaults to the private palette above, so a caller overrides single tokens by
 * name and keeps the rest. For example, lightFeedbackColors(error02 = x) changes only error02.
 */
internal fun lightFeedbackColors(
    error01: Color = Error01,
    error02: Color = Error02,
    error03: Color = Error03,
    error04: Color = Error04,
    error05: Color = Error05,
    warning01: Color = Warning01,
    warning02: Color = Warning02,
    warning03: Color = Warning03,
    warning04: Color = Warning04,
    warning05: Color = Warning05,
    information01: Color = Information01,
    information02: Color = Information02,
    information03: Color = Information03,
    information04: Color = Information04,
    information05: Color = Information05,
    success01: Color = Success01,
    success02: Color = Success02,
    success03: Color = Success03,
    success04: Color = Success04,
    success05: Color = Success05,
): FeedbackColors = FeedbackColors(
    error01 = error01,
    error02 = error02,
    error03 = error03,
    error04 = error04,
    error05 = error05,
    warning01 = warning01,
    warning02 = warning02,
    warning03 = warning03,
    warning04 = warning04,
    warning05 = warning05,
    information01 = information01,
    information02 = information02,
    information03 = information03,
    information04 = information04,
    information05 = information05,
    success01 = success01,
    success02 = success02,
    success03 = success03,
    success04 = success04,
    success05 = success05,
)
