// Stand-in for the unserved share helper com.kongqw.wechathelper: the share targets.
package com.kongqw.wechathelper.enums

/**
 * 分享场景：聊天、朋友圈、收藏
 */
enum class Scene {
    Session,
    Timeline,
    Favorite
}
