/*
 * Holds account data for a customer and contact as Jackson fills it: contact and customer details,
 * authorized branches and buyers, ship-tos, ship vias, order views, and many permission and
 * display flags. Most members only store and return what was set. The logic lies in the branch
 * helpers, which read and move the default flag within the authorizedBranches list, and in
 * ProdSortDeserializer, which turns sort labels into ProductSortOrder values. The branch list is
 * the same object that setAuthorizedBranches received and getAuthorizedBranches returns, so
 * changes made by updateDefaultShipBranch are seen by every holder of that list.
 */
package com.welviro.oetouch.model;

import com.welviro.oetouch.managers.ProductRequests;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.JsonModel;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

@JsonModel
public class User {

	private Address address;
    private String billToEmail;
	private String billToPhone;
    private List<AuthBranch> authorizedBranches;
    private List<AuthorizedBuyer> authorizedBuyers;
    private List<OrderView> orderViews;
	private String customerId;
	private String customerName;
    private String contactId;
	private String contactFirstName;
	private String contactLastName;
    private String email;
	private String homeBranch;
	private String insideSalesperson;
	private String outsideSalesperson;
	private String phone;
    private String poRelRequired;
	private boolean prdImageUploadAllowed;
    private List<Customer> shipTos;
    private List<ShipVia> validShipVias;
    private List<String> validStatuses;
    private List<String> standardComments;
    private Integer requiredDays;
    private String defaultRelease;
	private String defaultPO;
	private String defaultShipInstructions;
	private String feedbackEmail;
    private Integer defaultShipToIndex;
    /**
     * Has no initializer, so like the other Boolean and Integer fields declared above without one
     * it stays null until set; unboxing it then throws NullPointerException.
     */
    private Boolean priceChangeAllowed;
    private GroupViewOnlyStatus groupViewOnlyStatus;
    private Integer pricingDigits;
    private Boolean useBillToAsDfltShipTo;
	private String sellPackRule;
   	/**
   	 * Both sort fields are filled from text labels through ProdSortDeserializer rather than from
   	 * enum names.
   	 */
   	private ProductRequests.ProductSortOrder defaultProductSort;
   	private ProductRequests.ProductSortOrder defaultDrillProductSort;

    /**
     * These flags start false and the timeout at 0, so a missing JSON key yields false or 0 rather
     * than null; a setter given null still stores null.
     */
    private Boolean emailAllowed = false;
    private Boolean showPromos = false;
    private Boolean hideHistory = false;
    private Boolean hideARInquiry = false;
    private Boolean productNotFoundAllowed = false;
    private Boolean editShipToRestricted = false;
    private Boolean hideAccountReview = false;
    private Boolean disableOrderSubmit = false;
    private Boolean hideOrderStatus = false;
    private Long sessionTimeout = 0l;
    private Boolean creditsAllowed = false;
    private Boolean useOrderApproval = false;

    public User() {

    }

    /**
     * Returns the first flagged branch in list order, or null when the list has no items or none
     * is flagged.
     */
    public AuthBranch getDefaultBranch() {
    	if (CollectionUtils.hasItems(authorizedBranches)) {
    		for (AuthBranch branch : authorizedBranches) {
				if (branch.isDefault()) {
					return branch;
				}
			}
    	}
    	
    	return null;
    }

	/**
	 * One pass both clears and sets: for branches A, B (default) and C with id "C", B is cleared
	 * and C flagged. An id that matches nothing leaves no default, so getDefaultBranch then
	 * returns null; repeated ids flag every match. Each branch needs a non-null id, and a null
	 * shipBranchId matches nothing.
	 */
	public void updateDefaultShipBranch(String shipBranchId) {
		if(CollectionUtils.hasItems(authorizedBranches)) {
			for(AuthBranch branch: authorizedBranches) {
                //Set the existing default to false
				if(branch.isDefault())
					branch.setDefault(false);

                //Set the new default branch to true
				if(branch.getId().equals(shipBranchId))
					branch.setDefault(true);
			}
		}
	}

	public Address getAddress() {
		return address;
	}

	/**
	 * Returns the stored list itself, so changes by callers and by updateDefaultShipBranch are
	 * shared.
	 */
	public List<AuthBranch> getAuthorizedBranches() {
		return authorizedBranches;
	}

	public List<AuthorizedBuyer> getAuthorizedBuyers() {
		return authorizedBuyers;
	}

    public String getBillToEmail() {
        return billToEmail;
    }

    public String getBillToPhone() {
		return billToPhone;
	}

	public String getContactFirstName() {
		return contactFirstName;
	}

	public String getContactId() {
		return contactId;
	}

	public String getContactLastName() {
		return contactLastName;
	}

    public Boolean getCreditsAllowed() {
        return creditsAllowed;
    }

    public String getCustomerId() {
		return customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public ProductRequests.ProductSortOrder getDefaultDrillProductSort() {
		return defaultDrillProductSort;
	}

	public String getDefaultPO() {
		return defaultPO;
	}

	public ProductRequests.ProductSortOrder getDefaultProductSort() {
		return defaultProductSort;
	}

	public String getDefaultRelease() {
		return defaultRelease;
	}

	public String getDefaultShipInstructions() {
		return defaultShipInstructions;
	}
	
	public Integer getDefaultShipToIndex() {
		return defaultShipToIndex;
	}

	public Boolean getDisableOrderSubmit() {
		return disableOrderSubmit;
	}

	public Boolean getEditShipToRestricted() {
		return editShipToRestricted;
	}

	public String getEmail() {
		return email;
	}
	
	public Boolean getEmailAllowed() {
		return emailAllowed;
	}

	public String getFeedbackEmail() {
		return feedbackEmail;
	}

	public GroupViewOnlyStatus getGroupViewOnlyStatus() {
		return groupViewOnlyStatus;
	}
	
	public Boolean getHideARInquiry() {
		return hideARInquiry;
	}

	public Boolean getHideAccountReview() {
		return hideAccountReview;
	}

	public Boolean getHideHistory() {
		return hideHistory;
	}

	public Boolean getHideOrderStatus() {
        return hideOrderStatus;
    }

	public String getHomeBranch() {
		return homeBranch;
	}

	public String getInsideSalesperson() {
		return insideSalesperson;
	}

    /**
     * OrderView equality compares only name and type, so list lookups such as indexOf match
     * separately built copies.
     */
    public List<OrderView> getOrderViews() {
        return orderViews;
    }

	public String getOutsideSalesperson() {
		return outsideSalesperson;
	}

	public String getPhone() {
		return phone;
	}

    public String getPoRelRequired() {
        return poRelRequired;
    }

    /**
     * May return null, because this field has no initial value.
     */
    public Boolean getPriceChangeAllowed() {
		return priceChangeAllowed;
	}

	/**
	 * Null until set; no range is checked here.
	 */
	public Integer getPricingDigits() {
		return pricingDigits;
	}

    public Boolean getProductNotFoundAllowed() {
        return productNotFoundAllowed;
    }

    public Integer getRequiredDays() {
        return requiredDays;
    }
    
    public String getSellPackRule() {
		return sellPackRule;
	}

	/**
	 * Starts at 0 but returns null if null was set.
	 */
	public Long getSessionTimeout() {
		return sessionTimeout;
	}

	public List<Customer> getShipTos() {
		return shipTos;
	}

	public Boolean getShowPromos() {
		return showPromos;
	}

    public List<String> getStandardComments() {
        return standardComments;
    }

    /**
     * Null until set, unlike the flags that start false.
     */
    public Boolean getUseBillToAsDfltShipTo() {
		return useBillToAsDfltShipTo;
	}

    public Boolean getUseOrderApproval() {
        return useOrderApproval;
    }

    public List<ShipVia> getValidShipVias() {
		return validShipVias;
	}

    public List<String> getValidStatuses() {
        return validStatuses;
    }

    /**
     * Primitive, so it reads false when never set and cannot be null.
     */
    public boolean isPrdImageUploadAllowed() {
        return prdImageUploadAllowed;
    }

	public void setAddress(Address address) {
		this.address = address;
	}

    /**
     * Keeps the caller's list itself; updateDefaultShipBranch later changes the branches inside
     * it.
     */
    public void setAuthorizedBranches(List<AuthBranch> authorizedBranches) {
        this.authorizedBranches = authorizedBranches;
    }

	public void setAuthorizedBuyers(List<AuthorizedBuyer> authorizedBuyers) {
		this.authorizedBuyers = authorizedBuyers;
	}

    public void setBillToEmail(String billToEmail) {
        this.billToEmail = billToEmail;
    }

    public void setBillToPhone(String billToPhone) {
		this.billToPhone = billToPhone;
	}

	public void setContactFirstName(String contactFirstName) {
		this.contactFirstName = contactFirstName;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public void setContactLastName(String contactLastName) {
		this.contactLastName = contactLastName;
	}

    public void setCreditsAllowed(Boolean creditsAllowed) {
        this.creditsAllowed = creditsAllowed;
    }

    public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

    /**
     * The JSON label goes through ProdSortDeserializer, so an unknown label becomes Description
     * instead of failing.
     */
    @JsonDeserialize(using = ProdSortDeserializer.class)
    public void setDefaultDrillProductSort(ProductRequests.ProductSortOrder defaultDrillProductSort) {
        this.defaultDrillProductSort = defaultDrillProductSort;
    }

	public void setDefaultPO(String defaultPO) {
		this.defaultPO = defaultPO;
	}

    /**
     * Uses the same label mapping as setDefaultDrillProductSort.
     */
    @JsonDeserialize(using = ProdSortDeserializer.class)
    public void setDefaultProductSort(ProductRequests.ProductSortOrder defaultProductSort) {
        this.defaultProductSort = defaultProductSort;
    }

	public void setDefaultRelease(String defaultRelease) {
		this.defaultRelease = defaultRelease;
	}

	public void setDefaultShipInstructions(String defaultShipInstructions) {
		this.defaultShipInstructions = defaultShipInstructions;
	}

	public void setDefaultShipToIndex(Integer defaultShipToIndex) {
		this.defaultShipToIndex = defaultShipToIndex;
	}

	public void setDisableOrderSubmit(Boolean disableOrderSubmit) {
		this.disableOrderSubmit = disableOrderSubmit;
	}

	public void setEditShipToRestricted(Boolean editShipToRestricted) {
		this.editShipToRestricted = editShipToRestricted;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Passing null replaces the false default with null, which getEmailAllowed then returns.
	 */
	public void setEmailAllowed(Boolean emailAllowed) {
		this.emailAllowed = emailAllowed;
	}

	public void setFeedbackEmail(String feedbackEmail) {
		this.feedbackEmail = feedbackEmail;
	}

    public void setGroupViewOnlyStatus(GroupViewOnlyStatus groupViewOnlyStatus) {
        this.groupViewOnlyStatus = groupViewOnlyStatus;
    }

    public void setHideARInquiry(Boolean hideARInquiry) {
		this.hideARInquiry = hideARInquiry;
	}

	public void setHideAccountReview(Boolean hideAccountReview) {
		this.hideAccountReview = hideAccountReview;
	}

	public void setHideHistory(Boolean hideHistory) {
		this.hideHistory = hideHistory;
	}

    public void setHideOrderStatus(Boolean hideOrderStatus) {
		this.hideOrderStatus = hideOrderStatus;
	}

    public void setHomeBranch(String homeBranch) {
		this.homeBranch = homeBranch;
	}

    public void setInsideSalesperson(String insideSalesperson) {
		this.insideSalesperson = insideSalesperson;
	}

    public void setOrderViews(List<OrderView> orderViews) {
        this.orderViews = orderViews;
    }

	public void setOutsideSalesperson(String outsideSalesperson) {
		this.outsideSalesperson = outsideSalesperson;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPoRelRequired(String poRelRequired) {
		this.poRelRequired = poRelRequired;
	}

    /**
     * Takes a primitive boolean, so the field can never hold null.
     */
    public void setPrdImageUploadAllowed(boolean prdImageUploadAllowed) {
        this.prdImageUploadAllowed = prdImageUploadAllowed;
    }

    public void setPriceChangeAllowed(Boolean priceChangeAllowed) {
		this.priceChangeAllowed = priceChangeAllowed;
	}

	public void setPricingDigits(Integer pricingDigits) {
		this.pricingDigits = pricingDigits;
	}

    public void setProductNotFoundAllowed(Boolean productNotFoundAllowed) {
        this.productNotFoundAllowed = productNotFoundAllowed;
    }

    public void setRequiredDays(Integer requiredDays) {
        this.requiredDays = requiredDays;
    }

    public void setSellPackRule(String sellPackRule) {
		this.sellPackRule = sellPackRule;
	}

	/**
	 * Null is stored as given, replacing the 0 default.
	 */
	public void setSessionTimeout(Long sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
	}

	public void setShipTos(List<Customer> shipTos) {
		this.shipTos = shipTos;
	}

	public void setShowPromos(Boolean showPromos) {
		this.showPromos = showPromos;
	}

    public void setStandardComments(List<String> standardComments) {
        this.standardComments = standardComments;
    }

    public void setUseBillToAsDfltShipTo(Boolean useBillToAsDfltShipTo) {
		this.useBillToAsDfltShipTo = useBillToAsDfltShipTo;
	}

    public void setUseOrderApproval(Boolean useOrderApproval) {
        this.useOrderApproval = useOrderApproval;
    }

    public void setValidShipVias(List<ShipVia> validShipVias) {
		this.validShipVias = validShipVias;
	}

    public void setValidStatuses(List<String> validStatuses) {
        this.validStatuses = validStatuses;
    }

    /**
     * Matches exact, case-sensitive labels; null, unknown or differently cased text all yield
     * Description, so "Price High to Low" gives PriceDesc while "price high to low" gives
     * Description.
     */
    public static class ProdSortDeserializer extends JsonDeserializer<ProductRequests.ProductSortOrder> {
        @Override
        public ProductRequests.ProductSortOrder deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
            // Reads the current token as a String; a label outside the listed texts is not treated
            // as an error.
            String label = jsonParser.readValueAs(String.class);
            // Description is preset as the fallback before matching, so the explicit Description
            // branch yields the same value as no match.
            ProductRequests.ProductSortOrder result = ProductRequests.ProductSortOrder.Description;


            if("Most Popular".equals(label)) {
                result = ProductRequests.ProductSortOrder.MostPopular;
            }
            else if("Description".equals(label)) {
                result = ProductRequests.ProductSortOrder.Description;
            }
            else if("Description Descending".equals(label)) {
                result = ProductRequests.ProductSortOrder.DescriptionDesc;
            }
            else if("Price High to Low".equals(label)) {
                result = ProductRequests.ProductSortOrder.PriceDesc;
            }
            else if("Price Low to High".equals(label)) {
                result = ProductRequests.ProductSortOrder.Price;
            }
            else if("Availability".equals(label)) {
                result = ProductRequests.ProductSortOrder.Availability;
            }
            else if("Brand Name by Description".equals(label)) {
                result = ProductRequests.ProductSortOrder.Brand;
            }
            else if("Relevance in Category".equals(label)) {
                result = ProductRequests.ProductSortOrder.RelevanceInCategory;
            }

            return result;
        }
    }
}
