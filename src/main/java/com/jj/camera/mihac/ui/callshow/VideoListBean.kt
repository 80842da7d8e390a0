/*
 * Data holder for a video-list response, with page metadata at the top level and a list of video
 * entries, each with optional song info, labels and extra video files.
 */
package com.jj.camera.mihac.ui.callshow

class VideoListBean {
    /**
     * Every field here starts as null, so callers must handle missing values.
     */
    var px: String? = null
    var retcode: String? = null
    var retdesc: String? = null
    var desc: String? = null
    var more: String? = null
    var total: Int? = null
    var data: List<DataDTO>? = null

    class DataDTO {
        var id: String? = null
        var nm: String? = null
        var url: String? = null
        var height: String? = null
        var width: String? = null
        var size: String? = null
        var charge: String? = null
        var duration: String? = null
        var price: String? = null
        var tp: String? = null
        var seton: String? = null
        /**
         * Unlike the other fields, isSelected defaults to false rather than null.
         */
        var isSelected: Boolean? = false
        var song: SongDTO? = null
        var pvurl: String? = null
        var labels: List<String>? = null
        /**
         * Each VideosDTO repeats height, width, size and url, so one entry can carry several video
         * files.
         */
        var videos: List<VideosDTO>? = null
        class SongDTO {
            var singer: String? = null
            var name: String? = null
        }
        class VideosDTO {
            var height: String? = null
            var width: String? = null
            var size: String? = null
            var url: String? = null
        }
    }
}
