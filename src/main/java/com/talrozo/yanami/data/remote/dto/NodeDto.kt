package com.talrozo.yanami.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 节点信息 DTO（/api/nodes）
 */
@Serializable
data class NodeDto(
    val uuid: String,
    val name: String = "",
    @SerialName("cpu_name") val cpuName: String = "",
    @SerialName("cpu_cores") val cpuCores: Int = 0,
    val os: String = "",
    val region: String = "",
    val group: String = ""
)
