package app.ui

import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.b_2
import com.bumptech.glide.k_2
import it.sylavan.app.ElencoActivity
import it.sylavan.app.R

class PosterAdapter(
    private val activity:ElencoActivity,
    private val items:List<Title>,
    private val checkable:Boolean
):o3.g0_2(){
    /**
     * Highest index already preloaded, so moving forward never requests the same covers twice.
     */
    private var lastBoundIndex=-1

    override fun a():Int=items.size

    override fun f(group:ViewGroup,type:Int):o3.a1_2=FavoriteCardViewHolder(activity.layoutInflater.inflate(R.layout.item_copertina,group,false))

    override fun d(holder:o3.a1_2,index:Int){
        val bound=holder as FavoriteCardViewHolder
        val item=items[index]
        // Example: index 10, preloadCovers 5, lastBoundIndex 12 gives first 13, last 15.
        val last=minOf(index+activity.appliedRenderingSettings.preloadCovers,items.size-1)
        val first=maxOf(index+1,lastBoundIndex+1)
        // preload the covers of the next items
        if(first<=last){
            val width=activity.resources.getDimensionPixelSize(R.dimen.poster_larghezza)
            val height=activity.resources.getDimensionPixelSize(R.dimen.poster_altezza)
            // Empty cover strings are skipped.
            for(i in first..last)items[i].cover.takeUnless{it.isEmpty()}?.let{val p=b_2.a(activity).j.c(activity).m(it).e().j(width,height);p.y(s4.e_2(p.x),p)}
            lastBoundIndex=last
        }
        bound.title.text=item.name.stripLanguagePrefix()
        if(item.cover.isNotEmpty()){
            val width=activity.resources.getDimensionPixelSize(R.dimen.poster_larghezza)
            val height=activity.resources.getDimensionPixelSize(R.dimen.poster_altezza)
            val r=b_2.c(bound.cover)
            r.m(item.cover).e().j(width,height).x(bound.cover)
        }else{
            val r=b_2.c(bound.cover)
            r.l(k_2(bound.cover))
            bound.cover.setImageDrawable(null)
        }
        bound.favoriteButton?.apply{
            visibility=if(checkable)View.VISIBLE else View.GONE
            if(checkable){
                // Favourite keys use the same type:id form as the activity's item set.
                val key="${item.type}:${item.id}"
                val saved=activity.items.contains(key)
                text=if(saved)"★" else "☆"
                // The listener gets the state as bound and flips it on click.
                setOnClickListener(FavoriteToggleListener2(activity,item,saved,key,this@PosterAdapter,index))
            }else setOnClickListener(null)
        }
        activity.setupItemNavigation(bound.a,index,items.size)
        bound.a.setOnClickListener(ListItemClickListener(activity,index,item,bound,0))
    }
}
