/*
 * Lists three ways marked text can be shown: highlight, underline or none.
 */
package org.alvinia.common.entitys;

public enum HighlightMode {
    HIGHLIGHT,UNDERLINE,NONE
}
