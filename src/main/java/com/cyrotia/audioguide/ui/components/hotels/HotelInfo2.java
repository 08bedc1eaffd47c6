/*
 * Hotel record with creation and update times, contact details, title, tags, description and
 * address; every field is public and nullable.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import java.util.List;

public class HotelInfo2 {
    public Long createdAt;
    public Long updatedAt;
    public String website;
    public String phone;
    public String title;
    public List<String> tags;
    public String description;
    public String address;
}
