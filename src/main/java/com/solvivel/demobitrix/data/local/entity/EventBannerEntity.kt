package com.solvivel.demobitrix.data.local.entity

/**
 * One banner: the URLs of its image and of the background behind it.
 */
data class EventBannerEntity(
    val image: String?,
    val bgImage: String?
)
