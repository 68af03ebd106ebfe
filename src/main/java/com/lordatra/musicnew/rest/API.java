/*
 * Declares the Retrofit HTTP calls the app makes for tracks, genres, artists, albums, searches and
 * an upgrade check. Each method returns an unexecuted Call typed with a pojo class. Fixed query
 * parameters are written into the path string, and the annotated arguments are added as further
 * query parameters. Paths that start with a slash resolve against the host root of the Retrofit
 * base URL. The v3.0 and domains paths resolve relative to the base URL's path.
 */
package com.lordatra.musicnew.rest;

import com.lordatra.musicnew.pojo.DataAlbum;
import com.lordatra.musicnew.pojo.DataArtist;
import com.lordatra.musicnew.pojo.DataGenre;
import com.lordatra.musicnew.pojo.DataMNAlbums;
import com.lordatra.musicnew.pojo.DataMNArtists;
import com.lordatra.musicnew.pojo.DataMNSongs;
import com.lordatra.musicnew.pojo.DataSearch;
import com.lordatra.musicnew.pojo.DataTrack;
import com.lordatra.musicnew.pojo.NeedUpgrade;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface API {

    @GET("v3.0/tracks?audiodlformat=mp32&order=relevance&type=single+albumtrack")
    Call<DataTrack> GetSearchTracks(
     @Query("search") String search,
     @Query("limit") int limit
    );

    @GET("v3.0/tracks?type=single+albumtrack&featured=1")
    Call<DataTrack> GetFeaturedTrack(
            @Query("limit") int limit
    );

    /**
     * The genre filter travels in tags, and results are ordered by total downloads.
     */
    @GET("v3.0/tracks?order=downloads_total")
    Call<DataTrack> GetTracksByGenre(
            @Query("limit") int limit,
            @Query("tags") String tags
    );

    @GET ("domains/www.gomusic.fm/genres/genres.json")
    Call<DataGenre> GetGenres();

    @GET("v3.0/artists")
    Call <DataArtist> GetArtistSimilar(
            @Query("order") String order,
            @Query("limit") String limit,
            @Query("hasimage") int hasImage
    );

    @GET("v3.0/artists")
    Call <DataArtist> GetArtist(
            @Query("id") String id
    );

    /**
     * Artist albums and artist tracks are both typed as DataArtist, while album tracks use
     * DataAlbum.
     */
    @GET("v3.0/artists/albums")
    Call <DataArtist> GetArtistAlbums(
            @Query("id") String id
    );

    @GET("v3.0/artists/tracks")
    Call <DataArtist> GetArtistTracks(
            @Query("id") String id
    );

    @GET("v3.0/albums/tracks")
    Call <DataAlbum> GetArtistAlbumTracks(
            @Query("id") String id
    );

    @GET("/full-search.json")
    Call <DataSearch> GetFullSearch(
            @Query("q") String search
    );

    @GET("/albums.json")
    Call <DataMNAlbums> GetMNArtistAlbums(
            @Query("artistid") String artistId
    );

    @GET("/album-songs.json")
    Call <DataMNSongs> GetMNAlbumSongs(
            @Query("albumid") String albumId
    );

    @GET("/artists-top.json")
    Call <DataMNArtists> GetMNTopArtists(
            @Query("top") int topInteger
    );

    @GET("/artist-songs.json")
    Call <DataMNSongs> GetMNArtistTracks(
            @Query("artistid") String artistId,
            @Query("top") int topInteger
    );

    @GET("/song-detail.json")
    Call <DataMNSongs> GetMNTrack(
            @Query("id") String id
    );

    /**
     * Takes no arguments; the whole request is the fixed path.
     */
    @GET("/upgrade.admin")
    Call <NeedUpgrade> GetNeedUpgrade();
}
