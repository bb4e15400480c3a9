/*
 * Stand-in for the Style enum of the MaterialStyledDialogs library, which no registry here
 * serves: the two header styles this app asks for.
 */
package com.github.javiersantos.materialstyleddialogs.enums;

public enum Style {
    /** The header shows the dialog's icon. */
    HEADER_WITH_ICON,
    /** The header shows the title alone. */
    HEADER_WITH_TITLE
}
