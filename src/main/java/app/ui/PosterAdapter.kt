/*
 * Binds title posters for an ElencoActivity and preloads covers ahead of forward scrolling. Each
 * bind loads its own cover through Glide at poster size and preloads up to preloadCopertine
 * following covers, with lastBoundIndex ensuring each index is preloaded at most once per adapter.
 * When checkable is true, each card shows a star from favoriteKeys that toggles through
 * FavoriteToggleListener2.
 */
package app.ui

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import it.sylavan.app.ElencoActivity
import it.sylavan.app.R

class PosterAdapter(
    private val activity:ElencoActivity,
    private val items:List<Title>,
    private val checkable:Boolean
):RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    /**
     * Highest index already preloaded, -1 before any bind; it only grows, since it is set only
     * when last exceeds it.
     */
    private var lastBoundIndex=-1

    override fun getItemCount():Int=items.size

    override fun onCreateViewHolder(group:ViewGroup,type:Int):RecyclerView.ViewHolder=FavoriteCardViewHolder(activity.layoutInflater.inflate(R.layout.item_copertina,group,false))

    override fun onBindViewHolder(holder:RecyclerView.ViewHolder,index:Int){
        val bound=holder as FavoriteCardViewHolder
        val item=items[index]
        // Example: index 10, preloadCopertine 5, lastBoundIndex 12 gives first 13, last 15.
        val last=minOf(index+activity.renderingSettings.preloadCopertine,items.size-1)
        // Starting past lastBoundIndex means scrolling back or rebinding never preloads a cover
        // twice.
        val first=maxOf(index+1,lastBoundIndex+1)
        // preload the covers of the next items
        if(first<=last){
            val width=activity.resources.getDimensionPixelSize(R.dimen.poster_larghezza)
            val height=activity.resources.getDimensionPixelSize(R.dimen.poster_altezza)
            // Items with an empty cover are skipped; preloads use the same centerCrop and size as
            // the bound image, so the later load matches the request.
            for(i in first..last)items[i].cover.takeUnless{it.isEmpty()}?.let{Glide.with(activity).load(it).centerCrop().override(width,height).preload()}
            lastBoundIndex=last
        }
        bound.title.text=ActivityNavigator.stripLanguagePrefix(item.name)
        if(item.cover.isNotEmpty()){
            val width=activity.resources.getDimensionPixelSize(R.dimen.poster_larghezza)
            val height=activity.resources.getDimensionPixelSize(R.dimen.poster_altezza)
            val requests=Glide.with(bound.cover)
            requests.load(item.cover).centerCrop().override(width,height).into(bound.cover)
        }else{
            // A recycled holder may still show or be loading an earlier cover, so its request is
            // cleared and its image emptied.
            val requests=Glide.with(bound.cover)
            requests.clear(bound.cover)
            bound.cover.setImageDrawable(null)
        }
        bound.favoriteButton?.apply{
            visibility=if(checkable)View.VISIBLE else View.GONE
            if(checkable){
                // Favourite keys use the same type:id form as the activity's favoriteKeys.
                val key="${item.type}:${item.id}"
                val saved=activity.favoriteKeys.contains(key)
                text=if(saved)"★" else "☆"
                setOnClickListener(FavoriteToggleListener2(activity,item,saved,key,this@PosterAdapter,index))
            }else setOnClickListener(null)
        }
        activity.bindKeyNavigation(bound.itemView,index,items.size)
        bound.itemView.setOnClickListener(ListItemClickListener(activity,index,item,bound,0))
    }
}
