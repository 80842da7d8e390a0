package com.jj.camera.mihac.api

/**
 * getVideoSub response: the sub-columns of a column, each of which may hold its own.
 */
class VideoSubBean {
    var retcode: String? = null
    var retdesc: String? = null
    var data: DataDTO? = null

    class DataDTO {
        var cols: List<ColsDTO>? = null
    }

    class ColsDTO {
        var id: String? = null
        var name: String? = null
        var cols: List<ColsDTO>? = null
    }
}
