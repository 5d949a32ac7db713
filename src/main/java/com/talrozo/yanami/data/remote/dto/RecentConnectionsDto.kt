package com.talrozo.yanami.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * 连接数 DTO
 */
@Serializable
data class RecentConnectionsDto(
    val tcp: Int = 0,
    val udp: Int = 0
)
