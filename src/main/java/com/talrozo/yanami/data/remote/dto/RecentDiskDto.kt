package com.talrozo.yanami.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * 磁盘信息 DTO
 */
@Serializable
data class RecentDiskDto(
    val total: Long = 0L,
    val used: Long = 0L
)
