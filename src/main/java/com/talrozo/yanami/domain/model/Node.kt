package com.talrozo.yanami.domain.model

import com.talrozo.yanami.data.remote.dto.NodeDto
import com.talrozo.yanami.data.remote.dto.RecentReportDto

/**
 * 节点：/api/nodes 的信息与 /api/clients 的在线状态和最新报告
 */
data class Node(
    val uuid: String,
    val name: String,
    val group: String,
    val region: String,
    val os: String,
    val cpuName: String = "",
    val cpuCores: Int = 0,
    val online: Boolean = false,
    val report: RecentReportDto? = null
)

fun NodeDto.toNode(online: Boolean = false, report: RecentReportDto? = null) =
    Node(uuid, name, group, region, os, cpuName, cpuCores, online, report)
