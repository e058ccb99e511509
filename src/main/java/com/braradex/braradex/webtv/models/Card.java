/*
 * Holds one media item for the UI, filled by Gson from JSON through the @SerializedName keys and
 * passed between Android components as a Parcelable. The protected Parcel constructor and
 * writeToParcel are a matched pair: each field is written and read back in the same order, so a
 * field added to one must be added to the other at the same position. Most accessors return raw
 * fields, but a few derive values. getType defaults and stores MOVIE_BASE, the colour getters
 * parse colour strings, and the vod-type methods translate between VodType and the lowercase
 * strings kept in vodType. Flags such as adult and pinProtected arrive as ints and are turned into
 * booleans when read.
 */
package com.braradex.braradex.webtv.models;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class Card implements Parcelable {
    /**
     * Android calls this creator to rebuild a Card from a Parcel, delegating to the protected
     * constructor, and to allocate typed Card arrays when unparcelling.
     */
    public static final Parcelable.Creator<Card> CREATOR = new Parcelable.Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel source) {
            return new Card(source);
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };

    @SerializedName("vod_resumes")
    MovieReaction movieReaction;
    @SerializedName("vod_subtitles")
    List<VodSubtitle> vodSubtitle;
    @SerializedName("last_watched")
    VodLastWatched vodLastWatched;
    @SerializedName("cast")
    private String cast;
    @SerializedName("director")
    private String director;
    @SerializedName("release_year")
    private int releaseYear;
    private boolean video;
    @SerializedName("id")
    private int mId;
    @SerializedName("title")
    private String mTitle = "";
    @SerializedName("description")
    private String mDescription = "";
    @SerializedName("extraText")
    private String mExtraText = "";
    @SerializedName("width")
    private int mWidth;
    @SerializedName("height")
    private int mHeight;
    @SerializedName("card")
    private String mImageUrl;
    /**
     * Null means no colour was supplied, and getFooterColor then returns white without parsing.
     */
    @SerializedName("footerColor")
    private String mFooterColor = null;
    @SerializedName("selectedColor")
    private String mSelectedColor = null;
    @SerializedName("price")
    private String price;
    @SerializedName("trailer_url")
    private String trailerUrl;
    @SerializedName("default_language")
    private String defaultLanguage;
    @SerializedName("spoken_languages")
    private ArrayList<SpokenLanguage> spokenLanguages;
    @SerializedName("icon")
    private String icon;
    @SerializedName("localImageResource")
    private String mLocalImageResource = null;
    @SerializedName("footerIconLocalImageResource")
    private String mFooterResource = null;
    private String category = "";
    private String videoUrl = "";
    @SerializedName("movie_url")
    private String movieUrl = "";
    /**
     * Left null when the JSON has no type; getType turns that into MOVIE_BASE on first read.
     */
    @SerializedName("type")
    private Type mType;
    private int categoryId;
    @SerializedName("poster_path")
    private String posterPath;
    private String overview;
    @SerializedName("release_date")
    private String releaseDate;
    @SerializedName("first_air_date")
    private String firstAirDate;
    @SerializedName("backdrop_path")
    private String backdropPath;
    @SerializedName("genres")
    private List<Genre> genreIds;
    @SerializedName("runtime")
    private int runTimeOfMovie;
    @SerializedName("vote_average")
    private float voteAverage;
    @SerializedName("original_title")
    private String originalTitle;
    @SerializedName("original_language")
    private String originalLanguage;
    // 0 false, 1 true
    @SerializedName("adult")
    private int adult;
    // 0 false, 1 true
    @SerializedName("pin_protected")
    private int pinProtected;
    private float popularity;
    @SerializedName("vote_count")
    private int voteCount;
    private String categoryURL = "";
    //----TVSHOW VARIABLES----
    @SerializedName("number_of_seasons")
    private int numberOfSeasons;
    @SerializedName("tv_seasons")
    private ArrayList<TvShowSeasons> tvShowSeasons;
    //-------EPISODE-----------
    @SerializedName("name")
    private String name;
    @SerializedName("season_number")
    private Integer seasonNumber;
    @SerializedName("episode_number")
    private Integer episodeNumber;
    @SerializedName("still_path")
    private String stillPath;
    //--------ACTIONS----------
    @SerializedName("actions")
    private List<ActionButton> actions;
    //---------VOD STREAM----------
    @SerializedName("vod_stream")
    private VodStream vodStream;

    @SerializedName("payment_url")
    private String paymentUrl;

    @SerializedName("vod_type")
    private String vodType;

    //---------CARDS---------
    @SerializedName("cards")
    private List<Subtitle> subtitles;

    /**
     * Both flags travel through the Parcel as one byte each, 1 for true and 0 for false, and any
     * non-zero byte reads back as true.
     */
    private boolean isMoreItem = false;
    private boolean isSeasonCard;
    @SerializedName("short_description")
    private String short_description;
    @SerializedName("long_description")
    private String long_description;

    @SerializedName("asset_detail_type")
    private String assetDetailsType;

    /**
     * Kept public and empty so Gson can instantiate cards and keep the field initialisers above as
     * defaults for absent keys.
     */
    public Card() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so one swapped or missing read shifts every later value onto the wrong field.
     */
    protected Card(Parcel in) {
        price = in.readString();
        trailerUrl = in.readString();
        defaultLanguage = in.readString();
        // Pairs with writeTypedList, and a null list written there comes back as null here.
        spokenLanguages = in.createTypedArrayList(SpokenLanguage.CREATOR);
        mTitle = in.readString();
        mDescription = in.readString();
        mExtraText = in.readString();
        mImageUrl = in.readString();
        mFooterColor = in.readString();
        mSelectedColor = in.readString();
        mLocalImageResource = in.readString();
        mFooterResource = in.readString();
        mId = in.readInt();
        mWidth = in.readInt();
        mHeight = in.readInt();
        categoryId = in.readInt();
        posterPath = in.readString();
        icon = in.readString();
        adult = in.readInt();
        pinProtected = in.readInt();
        overview = in.readString();
        releaseDate = in.readString();
        firstAirDate = in.readString();
        genreIds = in.createTypedArrayList(Genre.CREATOR);
        runTimeOfMovie = in.readInt();
        originalTitle = in.readString();
        originalLanguage = in.readString();
        backdropPath = in.readString();
        numberOfSeasons = in.readInt();
        tvShowSeasons = in.createTypedArrayList(TvShowSeasons.CREATOR);
        popularity = in.readFloat();
        voteCount = in.readInt();
        // Booleans are carried as bytes; any non-zero byte restores true.
        video = in.readByte() != 0;
        voteAverage = in.readFloat();
        category = in.readString();
        videoUrl = in.readString();
        movieUrl = in.readString();
        name = in.readString();
        // A leading byte marks whether a season number follows. For seasonNumber 3 the writer
        // emits byte 1 then int 3 and this branch reads both. For null only byte 0 was written, so
        // no int is consumed.
        if (in.readByte() == 0) {
            seasonNumber = null;
        } else {
            seasonNumber = in.readInt();
        }
        if (in.readByte() == 0) {
            episodeNumber = null;
        } else {
            episodeNumber = in.readInt();
        }
        stillPath = in.readString();
        actions = in.createTypedArrayList(ActionButton.CREATOR);
        // Uses the nested class's own loader to recreate it; if null was written, null is
        // returned.
        vodStream = in.readParcelable(VodStream.class.getClassLoader());
        isMoreItem = in.readByte() != 0;
        categoryURL = in.readString();
        paymentUrl = in.readString();
        movieReaction = in.readParcelable(MovieReaction.class.getClassLoader());
        cast = in.readString();
        director = in.readString();
        releaseYear = in.readInt();
        vodType = in.readString();
        vodLastWatched = in.readParcelable(VodLastWatched.class.getClassLoader());
        isSeasonCard = in.readByte() != 0;
        short_description = in.readString();
        long_description = in.readString();
        // The Type enum is restored through Java serialization to match writeSerializable. A null
        // type stays null until getType defaults it.
        mType = (Type) in.readSerializable();
        // readArrayList pairs with writeList and needs the element class loader to rebuild
        // VodSubtitle items; a null list written there comes back null.
        vodSubtitle = in.readArrayList(VodSubtitle.class.getClassLoader());
        subtitles = in.readArrayList(Subtitle.class.getClassLoader());
        assetDetailsType = in.readString();
    }

    public List<Subtitle> getSubtitles() {
        return subtitles;
    }

    public void setSubtitles(List<Subtitle> subtitles) {
        this.subtitles = subtitles;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getMovieUrl() {
        return movieUrl;
    }

    public void setMovieUrl(String url) {
        this.movieUrl = url;
    }

    public String getLocalImageResource() {
        return mLocalImageResource;
    }

    public void setLocalImageResource(String mLocalImageResource) {
        this.mLocalImageResource = mLocalImageResource;
    }

    public String getFooterResource() {
        return mFooterResource;
    }

    public void setFooterResource(String mFooterResource) {
        this.mFooterResource = mFooterResource;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getOriginalTitle() {
        return originalTitle;
    }

    public String getOverview() {
        return overview;
    }

    public float getVoteAverage() {
        return voteAverage;
    }

    public Type getType() {
        // Lazily replaces a missing type with MOVIE_BASE and stores it. Later calls and any later
        // writeToParcel therefore see MOVIE_BASE rather than null.
        if (mType == null) {
            mType = Type.MOVIE_BASE;
        }
        return mType;
    }

    public void setType(Type type) {
        mType = type;
    }

    public String getPosterPath() {
        return posterPath;
    }

    public void setPosterPath(String posterPath) {
        this.posterPath = posterPath;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getExtraText() {
        return mExtraText;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public List<Genre> getGenreIds() {
        return genreIds;
    }

    public int getRunTimeOfMovie() {
        return runTimeOfMovie;
    }

    public void setExtraText(String extraText) {
        mExtraText = extraText;
    }

    public int getFooterColor() {
        // Null falls back to Color.WHITE; otherwise Color.parseColor converts the string. For
        // example, "#FF0000" gives 0xFFFF0000, and an unrecognised string makes parseColor throw
        // IllegalArgumentException.
        return mFooterColor == null ? Color.WHITE : Color.parseColor(mFooterColor);
    }

    public void setFooterColor(String footerColor) {
        mFooterColor = footerColor;
    }

    public int getSelectedColor() {
        // Same rule as getFooterColor: null yields white, and any other string must be parseable
        // by Color.parseColor.
        return mSelectedColor == null ? Color.WHITE : Color.parseColor(mSelectedColor);
    }

    public void setSelectedColor(String selectedColor) {
        mSelectedColor = selectedColor;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getBackdropPath() {
        return backdropPath;
    }

    public void setBackdropPath(String backdropPath) {
        this.backdropPath = backdropPath;
    }

    public URI getImageURI() {
        // A null URL yields null without attempting a parse.
        if (getImageUrl() == null) {
            return null;
        }
        try {
            // A string that breaks URI syntax, such as one containing a space, lands in the catch,
            // is logged at debug level and also yields null. Callers must handle null in both
            // cases.
            return new URI(getImageUrl());
        } catch (URISyntaxException e) {
            Log.d("URI exception: ", getImageUrl());
            return null;
        }
    }

    public int getLocalImageResourceId(Context context) {
        // Looks the stored name up as a drawable in the app's own package; Resources.getIdentifier
        // returns 0 when no such drawable exists.
        return context.getResources().getIdentifier(getLocalImageResourceName(),
                "drawable", context.getPackageName());
    }

    public String getLocalImageResourceName() {
        return mLocalImageResource;
    }

    public String getFooterLocalImageResourceName() {
        return mFooterResource;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategory() {
        return category;
    }

    public boolean isSeeMoreItem() {
        return isMoreItem;
    }

    public void setSeeMoreItem(boolean seeMore) {
        isMoreItem = seeMore;
    }

    public boolean isSeasonCard() {
        return isSeasonCard;
    }

    public void setSeasonCard(boolean seasonCard) {
        isSeasonCard = seasonCard;
    }

    public String getCategoryURL() {
        return categoryURL;
    }

    public void setCategoryURL(String categoryURL) {
        this.categoryURL = categoryURL;
    }

    public String getFirstAirDate() {
        return firstAirDate;
    }

    public boolean isTvShow() {
        // Any non-null first air date, even an empty string, marks the card as a TV show; the date
        // value itself is never inspected.
        if (this.firstAirDate != null) {
            return true;
        } else {
            return false;
        }
    }

    public String getName() {
        return name;
    }

    public String getCast() {
        return cast;
    }

    public String getDirector() {
        return director;
    }

    public String getReleaseYear() {
        // Converts the stored int, so a card whose JSON lacked release_year yields "0", not null
        // or an empty string.
        return String.valueOf(releaseYear);
    }

    public boolean isEpisodeCard() {
        // An episode needs both a season number and a still image path; either one alone returns
        // false.
        if (seasonNumber != null && stillPath != null) {
            return true;
        } else {
            return false;
        }
    }

    public Integer getSeasonNumber() {
        return seasonNumber;
    }

    public int getNumberOfSeasons() {
        return numberOfSeasons;
    }

    public ArrayList<TvShowSeasons> getTvShowSeasons() {
        return tvShowSeasons;
    }

    public void setTvShowSeasons(ArrayList<TvShowSeasons> tvShowSeasons) {
        this.tvShowSeasons = tvShowSeasons;
    }

    public String getStillPath() {
        return stillPath;
    }

    public Integer getEpisodeNumber() {
        return episodeNumber;
    }

    public List<ActionButton> getActions() {
        return actions;
    }

    public VodStream getVodStream() {
        return vodStream;
    }

    public String getIcon() {
        return icon;
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }

    public String getTrailerUrl() {
        // Returns an empty string instead of null so callers can test emptiness directly.
        return trailerUrl == null ? "" : trailerUrl;
    }

    public void setVodType(VodType vodType) {
        // Each VodType maps to the lowercase string that getVodTypeEnum reads back, so set and get
        // round-trip. A null argument throws NullPointerException at the switch.
        String vodT = "";
        switch (vodType) {
            case FILM:
                vodT = "film";
                break;
            case TV_EPISODE:
                vodT = "tv_episode";
                break;
            case TV_SERIES:
                vodT = "tv_series";
                break;
            case TV_SEASON:
                vodT = "tv_season";
                break;
            case ASSETS:
                vodT = "asset";
                break;
        }
        this.vodType = vodT;
    }

    public String getVodType() {
        return vodType;
    }

    public VodType getVodTypeEnum() {
        // A null vodType is treated as an empty string, which, like any unknown string, falls
        // through to FILM. Matching is case-sensitive, so "movie" or "TV_SERIES" both return FILM.
        switch (getVodType() != null ? getVodType() : "") {
            case "tv_episode":
                return VodType.TV_EPISODE;
            case "tv_series":
                return VodType.TV_SERIES;
            case "tv_season":
                return VodType.TV_SEASON;
            case "asset":
                return VodType.ASSETS;
            case "film":
            default:
                return VodType.FILM;
        }
    }

    public List<VodSubtitle> getVodSubtitle() {
        return vodSubtitle;
    }

    public MovieReaction getMovieReaction() {
        return movieReaction;
    }

    public void setMovieReaction(MovieReaction movieReaction) {
        this.movieReaction = movieReaction;
    }

    public void setVodSubtitles(List<VodSubtitle> vodSubtitles) {
        vodSubtitle = vodSubtitles;
    }

    public void setVodStream(VodStream vodStream) {
        this.vodStream = vodStream;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public boolean isAdult() {
        // Only the exact value 1 counts as true. 0, a missing key (left at 0) or any other number
        // such as 2 returns false.
        if (adult == 1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isPinProtected() {
        // Same rule as isAdult: only the value 1 enables PIN protection.
        if (pinProtected == 1) {
            return true;
        } else {
            return false;
        }
    }

    public void setSeasonNumber(int seasonNumber) {
        // Autoboxes the int, so once this is called the season number can no longer be null and
        // isEpisodeCard then depends only on stillPath.
        this.seasonNumber = seasonNumber;
    }

    public String getShort_description() {
        return short_description;
    }

    public String getLong_description() {
        return long_description;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcelled data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the layout that the Parcel constructor reads back, so keep
        // both sequences in step when adding or moving a field.
        dest.writeString(price);
        dest.writeString(trailerUrl);
        dest.writeString(defaultLanguage);
        dest.writeTypedList(spokenLanguages);
        dest.writeString(mTitle);
        dest.writeString(mDescription);
        dest.writeString(mExtraText);
        dest.writeString(mImageUrl);
        dest.writeString(mFooterColor);
        dest.writeString(mSelectedColor);
        dest.writeString(mLocalImageResource);
        dest.writeString(mFooterResource);
        dest.writeInt(mId);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeInt(categoryId);
        dest.writeString(posterPath);
        dest.writeString(icon);
        dest.writeInt(adult);
        dest.writeInt(pinProtected);
        dest.writeString(overview);
        dest.writeString(releaseDate);
        dest.writeString(firstAirDate);
        dest.writeTypedList(genreIds);
        dest.writeInt(runTimeOfMovie);
        dest.writeString(originalTitle);
        dest.writeString(originalLanguage);
        dest.writeString(backdropPath);
        dest.writeInt(numberOfSeasons);
        dest.writeTypedList(tvShowSeasons);
        dest.writeFloat(popularity);
        dest.writeInt(voteCount);
        dest.writeByte((byte) (video ? 1 : 0));
        dest.writeFloat(voteAverage);
        dest.writeString(category);
        dest.writeString(videoUrl);
        dest.writeString(movieUrl);
        dest.writeString(name);
        // Nullable Integers are written as a presence byte followed, only when present, by the
        // int; the constructor mirrors this check.
        if (seasonNumber == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(seasonNumber);
        }
        if (episodeNumber == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(episodeNumber);
        }
        dest.writeString(stillPath);
        dest.writeTypedList(actions);
        // writeParcelable records the class name before the object, so the reader can recreate it
        // with the matching loader; a null value is allowed.
        dest.writeParcelable(vodStream, flags);
        dest.writeByte((byte) (isMoreItem ? 1 : 0));
        dest.writeString(categoryURL);
        dest.writeString(paymentUrl);
        dest.writeParcelable(movieReaction, flags);
        dest.writeString(cast);
        dest.writeString(director);
        dest.writeInt(releaseYear);
        dest.writeString(vodType);
        dest.writeParcelable(vodLastWatched, flags);
        dest.writeByte((byte) (isSeasonCard ? 1 : 0));
        dest.writeString(short_description);
        dest.writeString(long_description);
        // Written through Java serialization, which enums support, and read back with
        // readSerializable.
        dest.writeSerializable(mType);
        // Paired with readArrayList in the constructor, which needs the element class loader to
        // rebuild each item.
        dest.writeList(vodSubtitle);
        dest.writeList(subtitles);
        dest.writeString(assetDetailsType);
    }

    public String getPrice() {
        return price;
    }

    public String getAssetDetailsType() {
        // Null is normalised to an empty string so callers can compare without a null check.
        return assetDetailsType == null ? "" : assetDetailsType;
    }

    public VodLastWatched getVodLastWatched() {
        return vodLastWatched;
    }

    /**
     * Each constant corresponds to one lowercase vodType string used by setVodType and
     * getVodTypeEnum; FILM is also the fallback for unknown strings.
     */
    public enum VodType {
        FILM,
        TV_EPISODE,
        TV_SERIES,
        TV_SEASON,
        ASSETS
    }

    /**
     * MOVIE_BASE is the value getType substitutes when no type was set.
     */
    public enum Type {MOVIE_COMPLETE, MOVIE, MOVIE_BASE, ICON, SQUARE_BIG, SINGLE_LINE, GAME, SQUARE_SMALL, DEFAULT, SIDE_INFO, SIDE_INFO_TEST_1, TEXT, CHARACTER, GRID_SQUARE, VIDEO_GRID, MENU_VIDEO}
}
