// Stand-in for MaterialStyledDialogs' Style (com.github.javiersantos.materialstyleddialogs), which no
// registry serves. Only the style the code uses: a coloured header band holding the icon.
package com.github.javiersantos.materialstyleddialogs.enums;

public enum Style {
    HEADER_WITH_ICON
}
