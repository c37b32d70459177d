/*
 * A gallery entry for one pack, known only by its web name. title() and subtitle() each open a new
 * PackDataSource on the stored Context and look the pack up by that name, returning "" when no
 * pack is found.
 */
package net.evneza.instapoker.model;

import android.content.Context;

import net.evneza.instapoker.DataSources.PackDataSource;

public class PackEntry extends GalleryEntry {
    String webName;
    Context context;

    public enum MenuType {
        MY_PACKS_MODE,
        STORE_MODE,
        BONUS_MODE
    }

    public String title(){
        PackModel pack = loadPack();
        return pack != null ? pack.title : "";
    }

    public String subtitle(){
        PackModel pack = loadPack();
        return pack != null ? pack.packAuthor : "";
    }


    /**
     * Queries again on every call, so title() and subtitle() together make two separate lookups.
     */
    private PackModel loadPack(){
        PackDataSource dataSource = new PackDataSource(context);
        PackModel pack = dataSource.getPackByWebName(webName);
        return pack;
    }

    public PackEntry(Context context){
        this.context = context;
    }
}
