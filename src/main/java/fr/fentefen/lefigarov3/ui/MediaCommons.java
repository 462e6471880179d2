/*
 * Holds media constants on top of the shared constants base class.
 */
package fr.fentefen.lefigarov3.ui;

import fr.fentefen.lefigarov3.CommonsBase;

public class MediaCommons extends CommonsBase{

    public static final String BRIGHTCOVE_REFERENCE_PREFIX = "ref:";
    public final static String YOUTUBE_DEV_KEY = "YOUR_YOUTUBE_API_KEY";
}
