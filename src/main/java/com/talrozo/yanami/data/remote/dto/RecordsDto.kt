package com.talrozo.yanami.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 负载历史 DTO（/api/records/load）
 */
@Serializable
data class LoadRecordsDto(
    val records: List<LoadRecordDto> = emptyList()
)

@Serializable
data class LoadRecordDto(
    val time: String = "",
    val cpu: Double = 0.0,
    val ram: Long = 0L,
    @SerialName("ram_total") val ramTotal: Long = 0L
)

/**
 * 延迟历史 DTO（/api/records/ping）
 */
@Serializable
data class PingRecordsDto(
    val records: List<PingRecordDto> = emptyList(),
    val tasks: List<PingTaskDto> = emptyList()
)

@Serializable
data class PingRecordDto(
    @SerialName("task_id") val taskId: Int = 0,
    val time: String = "",
    val value: Double = 0.0
)

@Serializable
data class PingTaskDto(
    val id: Int = 0,
    val name: String = ""
)
