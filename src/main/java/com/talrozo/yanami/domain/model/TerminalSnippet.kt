package com.talrozo.yanami.domain.model

import kotlinx.serialization.Serializable

/**
 * 终端片段：保存的命令
 */
@Serializable
data class TerminalSnippet(
    val id: String,
    val title: String,
    val content: String,
    val appendEnter: Boolean = false
)
