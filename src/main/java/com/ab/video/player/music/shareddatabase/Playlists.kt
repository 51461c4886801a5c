/*
 * Stores named audio and video playlists and two favourites lists as JSON strings in the Prefs
 * store, using Gson. Each category key maps to a JSON array of playlist names. Each playlist name
 * is itself a key in the same store, mapping to a JSON array of item ids. Every change reads a
 * whole list, edits it in memory and writes the whole list back. Id lists are parsed with
 * ListDeserializerDoubleAsIntFix registered for ArrayList, while name lists use a plain Gson.
 */
package com.ab.video.player.music.shareddatabase

import com.ab.video.player.music.utils.ListDeserializerDoubleAsIntFix
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.pixplicity.easyprefs.library.Prefs

class Playlists {
    companion object {
        val PLAYLISTS_AUDIO="PLAYLISTS_AUDIO"
        val FAV_VIDEO="FAV_VIDEO"
        val FAV_AUDIO="FAV_AUDIO"
        val PLAYLISTS_VIDEO="PLAYLISTS_VIDEO"
        /**
         * Returns false without writing anything when the name is already used in either category.
         * Otherwise it appends the name to the category list and stores a one-item id list under
         * the name.
         */
        fun newPlaylist(category:String,name:String , id: Long):Boolean {
            if(isPlaylistExists(name)) return false
            val playLists= getPlaylists(category)
            playLists.add(name)
            Prefs.putString(category,Gson().toJson(playLists))
            val ids=ArrayList<Long>()
            ids.add(id)
            Prefs.putString(name,Gson().toJson(ids))
            return true
        }

        /**
         * Works like the overload above, but the new playlist starts with an empty id list,
         * written as "[]".
         */
        fun newPlaylist(category:String,name:String):Boolean {
            if(isPlaylistExists(name)) return false
            val playLists= getPlaylists(category)
            playLists.add(name)
            Prefs.putString(category,Gson().toJson(playLists))
            val ids=ArrayList<Long>()
            Prefs.putString(name,Gson().toJson(ids))
            return true
        }

        fun getPlaylists(category: String):ArrayList<String> {
            var playLists:ArrayList<String>
            val data=Prefs.getString(category,null)
            // A missing key yields an empty list rather than null, so callers can add to the
            // result directly.
            playLists=if(data==null) ArrayList() else Gson().fromJson<ArrayList<String>>(data,ArrayList::class.java)
            return playLists

        }

        /**
         * Returns the video playlist names followed by the audio ones. Duplicates are not removed,
         * although newPlaylist keeps names unique across both categories.
         */
        fun getPlaylists():ArrayList<String> {
            var audioPlaylists:ArrayList<String>
             audioPlaylists=Prefs.getString(PLAYLISTS_AUDIO,null)?.run {
               Gson().fromJson<ArrayList<String>>(this,ArrayList::class.java)
                    }
                    ?:ArrayList()
            val videoPlaylists:ArrayList<String>
            videoPlaylists=Prefs.getString(PLAYLISTS_VIDEO,null)?.run {
               Gson().fromJson<ArrayList<String>>(this,ArrayList::class.java)
                    }
                    ?:ArrayList()

            videoPlaylists.addAll(audioPlaylists)
            return videoPlaylists
        }

        /**
         * Only the audio category is checked, so a name that is in neither list also gives false.
         */
        fun isAudioPlaylist(name:String?):Boolean {
            val playLists:ArrayList<String>
            playLists=Prefs.getString(PLAYLISTS_AUDIO,null)?.run {
                Gson().fromJson<ArrayList<String>>(this,ArrayList::class.java)
                    }
                    ?:ArrayList()
            return playLists.contains(name)
        }
        /**
         * By default Gson reads untyped JSON numbers as Double. Here
         * ListDeserializerDoubleAsIntFix is registered for ArrayList before the result is cast to
         * ArrayList<Long>. An unknown name gives an empty list.
         */
        fun getPlaylistSongs(name: String):ArrayList<Long> {
            return Prefs.getString(name,null)?.run {
                        val builder=GsonBuilder()
                        builder.registerTypeAdapter(ArrayList::class.java, ListDeserializerDoubleAsIntFix())
                        val gson=builder.create()
                        gson.fromJson(this,ArrayList::class.java) as ArrayList<Long>
                    }
                    ?:ArrayList()

        }
        fun isPlaylistExists(name: String):Boolean {
            return (getPlaylists(PLAYLISTS_AUDIO).contains(name) ||getPlaylists(PLAYLISTS_VIDEO).contains(name) )
        }
        /**
         * Does not check that the playlist is registered in a category, so an unknown name gets an
         * id list stored under it. A duplicate id is refused and the method returns false.
         */
        fun addToPlaylist(name: String, id:Long): Boolean {
            val ids=getPlaylistSongs(name)
            if(ids.contains(id)) return false
            ids.add(id)
            Prefs.putString(name,Gson().toJson(ids))
            return true
        }
        /**
         * Removing an id that is not in the list still rewrites the unchanged list.
         */
        fun removeFromPlaylist(name: String, id:Long) {
            val ids=getPlaylistSongs(name)
            ids.remove(id)
            Prefs.putString(name,Gson().toJson(ids))
        }
        /**
         * Deletes the id list and then removes the name from both categories. Both category keys
         * are rewritten even when the name was in neither.
         */
        fun deletePlaylist(name:String) {
            Prefs.remove(name)
            var playLists= getPlaylists(PLAYLISTS_AUDIO)
            if(playLists.contains(name)) playLists.remove(name)
            Prefs.putString(PLAYLISTS_AUDIO,Gson().toJson(playLists))
            playLists= getPlaylists(PLAYLISTS_VIDEO)
            if(playLists.contains(name)) playLists.remove(name)
            Prefs.putString(PLAYLISTS_VIDEO,Gson().toJson(playLists))
        }

        /**
         * Favourites use the same id-list storage as playlists, under the fixed FAV_AUDIO key, and
         * refuse duplicates the same way as addToPlaylist.
         */
        fun addFavAudio(id:Long):Boolean {
            val ids=getPlaylistSongs(FAV_AUDIO)
            if(ids.contains(id)) return false
            ids.add(id)
            Prefs.putString(FAV_AUDIO,Gson().toJson(ids))
            return true

        }

        fun addFavVideo(id:Long):Boolean {
            val ids=getPlaylistSongs(FAV_VIDEO)
            if(ids.contains(id)) return false
            ids.add(id)
            Prefs.putString(FAV_VIDEO,Gson().toJson(ids))
            return true
        }

        /**
         * Reads the list through getFavAudio, which parses the same way as getPlaylistSongs. An id
         * that is absent leaves the list unchanged.
         */
        fun delFavAudio(id: Long) {
            val ids=getFavAudio()
            ids.remove(id)
            Prefs.putString(FAV_AUDIO,Gson().toJson(ids))
        }
        fun delFavVideo(id: Long) {
            val ids=getFavVideo()
            ids.remove(id)
            Prefs.putString(FAV_VIDEO,Gson().toJson(ids))
        }
        fun getFavAudio():ArrayList<Long> {
            return Prefs.getString(FAV_AUDIO,null)?.run {

                val builder=GsonBuilder()
                builder.registerTypeAdapter(ArrayList::class.java, ListDeserializerDoubleAsIntFix())
                val gson=builder.create()

                gson.fromJson(this,ArrayList::class.java) as ArrayList<Long>
            }
                    ?:ArrayList()
        }
        fun getFavVideo():ArrayList<Long> {
            return Prefs.getString(FAV_VIDEO,null)?.run {
                val builder=GsonBuilder()
                builder.registerTypeAdapter(ArrayList::class.java, ListDeserializerDoubleAsIntFix())
                val gson=builder.create()

                gson.fromJson(this,ArrayList::class.java) as ArrayList<Long>
            }
                    ?:ArrayList()
        }

    }
}
