package unnamed;

import java.util.List;

/**
 * One ad of the server's list: its title, description, the package it advertises, its logo URL and
 * the URLs of its thumbs.
 */
public class AdItem {
    private String title;
    private String description;
    private String packageName;
    private String logo;
    private List<String> thumbs;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public List<String> getThumbs() {
        return thumbs;
    }

    public void setThumbs(List<String> thumbs) {
        this.thumbs = thumbs;
    }
}
