package com.talrozo.yanami.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * 节点状态报告 DTO（/api/recent 与 /api/clients）
 */
@Serializable
data class RecentReportDto(
    val cpu: RecentCpuDto = RecentCpuDto(),
    // ram and swap have the same {total, used} shape as the disk
    val ram: RecentDiskDto = RecentDiskDto(),
    val swap: RecentDiskDto = RecentDiskDto(),
    val load: RecentLoadDto = RecentLoadDto(),
    val disk: RecentDiskDto = RecentDiskDto(),
    val network: RecentNetworkDto = RecentNetworkDto(),
    val connections: RecentConnectionsDto = RecentConnectionsDto(),
    val uptime: Long = 0L,
    val process: Int = 0
)

@Serializable
data class RecentLoadDto(
    val load1: Double = 0.0,
    val load5: Double = 0.0,
    val load15: Double = 0.0
)

@Serializable
data class RecentNetworkDto(
    val up: Long = 0L,
    val down: Long = 0L,
    val totalUp: Long = 0L,
    val totalDown: Long = 0L
)

/**
 * WebSocket /api/clients 的回答
 */
@Serializable
data class ClientsDto(
    val online: List<String> = emptyList(),
    val data: Map<String, RecentReportDto> = emptyMap()
)
