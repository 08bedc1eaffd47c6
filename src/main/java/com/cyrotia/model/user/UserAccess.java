/*
 * Sorts a user's rights into admin, member and sales RoleAccess buckets and answers lookups
 * against them. fromAccessRights fills the buckets. The has checks test whether a bucket exists
 * and whether its id sets contain a given id.
 */
package com.cyrotia.model.user;

public class UserAccess {
	
	private RoleAccess admin;
	private RoleAccess member;
	private RoleAccess sales;
	
	/**
	 * An ADMIN role only marks admin as global, and the city and country maps are skipped.
	 * Otherwise each city goes to admin, sales or member by its role, with any other role going to
	 * member. Each city's partners go to admin or member. Only ADMIN countries are kept.
	 */
	static UserAccess fromAccessRights(AccessRights rights){
		UserAccess ua = new UserAccess();
		
		if (rights.getRole() == User.Role.ADMIN) ua.getAdmin().setGlobal();
		else{
			if ( !rights.getCities().isEmpty() ){
				
				for(CityRole cityRole:rights.getCities().values()){
					
					RoleAccess r = cityRole.getRole() == User.Role.ADMIN  ? ua.getAdmin() : (cityRole.getRole() == User.Role.SALES  ? ua.getSales() : ua.getMember());
					r.addDestinationId(cityRole.getCityId());
					for(PartnerRole p:cityRole.getPartners().values()){
						r = p.getRole() == User.Role.ADMIN  ? ua.getAdmin() : ua.getMember();
						r.addPartnerId(p.getPartnerId());
					}
					
				}
				
			}
			if ( !rights.getCountries().isEmpty() ){
				
				for(CountryRole countryRole:rights.getCountries().values()){
					
					if(countryRole.getRole() == User.Role.ADMIN){
						ua.getAdmin().addCountryId(countryRole.getCountryId());
					}
					
				}
				
			}
		}
		return ua;
	}
	
	/**
	 * The getters create their bucket on first call, while hasAdmin, hasMember and hasSales only
	 * test for null. Calling a getter therefore makes the matching has check true even when the
	 * bucket is empty.
	 */
	public RoleAccess getAdmin() {
		if(admin == null)admin = new RoleAccess();
		return admin;
	}
	public RoleAccess getMember() {
		if(member == null)member = new RoleAccess();
		return member;
	}
	public RoleAccess getSales() {
		if(sales == null)sales = new RoleAccess();
		return sales;
	}

	private boolean isEmpty(String test){
		return test == null || "".equals(test.trim());
	}
		
	public boolean hasAdmin(){
		return admin != null;
	}	

	/**
	 * True when also_global is set and the user is a global admin, or when a non-blank
	 * destinationId or partnerId is among the admin ids.
	 */
	public boolean hasAdmin(boolean also_global, String destinationId, String partnerId){
		return admin == null ? false : 
			( also_global && isGlobalAdmin() || (!isEmpty(destinationId) && hasAdminDestination(destinationId) || (!isEmpty(partnerId) && hasAdminPartner(partnerId))));
	}	

	public boolean hasAdminCountry(String countryId){
		return countryId != null && hasAdmin() && getAdmin().hasCountryIds() && getAdmin().getCountryIds().contains(countryId);
	}	

	public boolean hasAdminDestination(String destinationId){
		return destinationId != null && hasAdmin() && getAdmin().hasDestinationIds() && getAdmin().getDestinationIds().contains(destinationId);
	}	

	public boolean hasAdminPartner(String partnerId){
		return partnerId != null && hasAdmin() && getAdmin().hasPartnerIds() && getAdmin().getPartnerIds().contains(partnerId);
	}	

	public boolean hasMember(){
		return member != null;
	}	

	public boolean hasSales(){
		return sales != null;
	}	

	public boolean hasSalesDestination(String destinationId){
		return destinationId != null && hasSales() && getSales().hasDestinationIds() && getSales().getDestinationIds().contains(destinationId);
	}	

	public boolean isGlobalAdmin(){
		return admin != null && admin.isGlobal();
	}	

}
