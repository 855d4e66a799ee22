/*
 * Groups the heading, body and button style sets, each with its defaults.
 */
package com.norbedor.androiddesignsystem.typography

data class PaystackTypography(
    val heading: HeadingTypography = HeadingTypography(),
    val body: BodyTypography = BodyTypography(),
    val button: ButtonTypography = ButtonTypography()
)
