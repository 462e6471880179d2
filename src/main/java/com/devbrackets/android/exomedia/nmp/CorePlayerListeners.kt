/*
 * Holds the optional caption, metadata and video-size listeners together; each starts as null and
 * can be reassigned or cleared at any time.
 */
package com.devbrackets.android.exomedia.nmp

import com.devbrackets.android.exomedia.core.listener.CaptionListener
import com.devbrackets.android.exomedia.core.listener.MetadataListener
import com.devbrackets.android.exomedia.core.listener.VideoSizeListener

data class CorePlayerListeners(
    var captionListener: CaptionListener? = null,
    var metadataListener: MetadataListener? = null,
    var videoSizeListener: VideoSizeListener? = null
)
