/*
 * Holds one watched entry with three Long progress values; toString prints custom labels.
 */
package app.ui

data class WatchedItem(val type:String,val id:Int,val name:String?,val watchedUntil:Long,val playbackPosition:Long,val duration:Long){
    override fun toString():String="Visto(tipo=$type, id=$id, nome=$name, al=$watchedUntil, posizione=$playbackPosition, durata=$duration)"
}
