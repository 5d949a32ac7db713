package com.talrozo.yanami.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * CPU 信息 DTO
 */
@Serializable
data class RecentCpuDto(
    val usage: Double = 0.0
)
