package com.cyrotia.audioguide.url;

class ResolverRequest {

    private String slug;

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }
}
