/*
 * Immutable description of one playback request: type, name, url, image url, rating, description,
 * genre, language and duration, each set once in the constructor.
 */
package playback.state;

import app.crashreport.EpgData;
import app.crashreport.EpgDataBase;

public final class RequestInfo {
    public final String type;
    public final String name;
    public final String url;
    public final String imageUrl;
    public final EpgDataBase rating;
    public final String description;
    public final String genre;
    public final String language;
    public final int duration;

    public RequestInfo(
            String type, String name, String url, String imageUrl, EpgData rating,
            String description, String genre, String language, int duration) {
        this.type = type;
        this.name = name;
        this.url = url;
        this.imageUrl = imageUrl;
        // The rating arrives as EpgData but is stored under the EpgDataBase type.
        this.rating = rating;
        this.description = description;
        this.genre = genre;
        this.language = language;
        this.duration = duration;
    }
}
