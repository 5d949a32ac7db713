package com.talrozo.yanami.domain.model

import kotlinx.serialization.Serializable

/**
 * 已保存的服务器及其登录会话
 */
@Serializable
data class Server(
    val id: String,
    val name: String,
    val baseUrl: String,
    val username: String,
    val password: String = "",
    val sessionToken: String = ""
)
