/*
 * Holds one server response listing the contents of a module or category, with one array per
 * content type, any of which may be null or empty. getIds flattens the ids of most arrays into
 * strings, and isEmpty tells whether none of them has entries. storeResponse saves the first
 * non-empty array through DBAdapter, then records the download time for the category, or for the
 * module when no category is given.
 */
package com.lorrorio.gminy.data.responses;

import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.data.models.Budget;
import com.lorrorio.gminy.data.models.Category;
import com.lorrorio.gminy.data.models.Company;
import com.lorrorio.gminy.data.models.CompanyCounters;
import com.lorrorio.gminy.data.models.Counter;
import com.lorrorio.gminy.data.models.CouponCategory;
import com.lorrorio.gminy.data.models.Event;
import com.lorrorio.gminy.data.models.File;
import com.lorrorio.gminy.data.models.News;
import com.lorrorio.gminy.data.models.Obit;
import com.lorrorio.gminy.data.models.Offer;
import com.lorrorio.gminy.data.models.Person;
import com.lorrorio.gminy.data.models.Place;
import com.lorrorio.gminy.data.models.Poll;
import com.lorrorio.gminy.data.models.Radio;
import com.lorrorio.gminy.data.models.Report;
import com.lorrorio.gminy.data.models.Text;
import com.lorrorio.gminy.data.models.Verification;

import java.util.ArrayList;
import java.util.List;

public class ResponseModuleOrCategoryContents extends ResponseBase {

	public Category[] cats;
	public Person[] people;
	public Place[] places;
	public News[] news;
	public Event[] events;
	public Text[] texts;
	public File[] files;
	public Company[] companies;
	public Obit[] obits;
	public Poll[] polls;
	public Budget[] budgets;
	public Report[] reports;
	public CouponCategory[] couponsCategories;
	public Radio[] radio;
	public Offer[] offers;
	public Verification[] verifications;
	public CompanyCounters[] companyCounters;
	public Counter[] counters;
	
	/**
	 * Treats null and zero length alike, so an absent array and an empty one both count as empty.
	 */
	public <T> boolean isArrayEmpty (T[] array) {
		if(array==null) return true;
		if(array != null && array.length == 0) return true;
		return false;
	}
	
	/**
	 * Ids of every listed type go into one list in the order below and are not deduplicated, so
	 * values from different types can repeat; for example, two categories with ids 4 and 9 and one
	 * place with id 4 give "4", "9", "4". companyCounters and counters add nothing.
	 */
	public List<String> getIds () {
		List<String> list=new ArrayList<String>();
		if (cats!=null) for (Category cat : cats) list.add(Long.toString(cat.id));
		if (people!=null) for (Person person : people) list.add(Long.toString(person.id));
		if (places!=null) for (Place place : places) list.add(Long.toString(place.id));	
		if (files!=null) for (File file : files) list.add(Long.toString(file.id));	
		if (news!=null) for (News news : news) list.add(Long.toString(news.id));	
		if (events!=null) for (Event event : events) list.add(Long.toString(event.id));	
		if (texts!=null) for (Text text : texts) list.add(Long.toString(text.id));	
		if (companies!=null) for (Company company : companies) list.add(Long.toString(company.id));
		if (obits!=null) for (Obit obit : obits) list.add(Long.toString(obit.id));
		if (polls!=null) for (Poll poll : polls) list.add(Long.toString(poll.id));
		if (budgets!=null) for (Budget budget : budgets) list.add(Long.toString(budget.id));
		if (reports!=null) for (Report report : reports) list.add(Long.toString(report.id));
		if (couponsCategories!=null) for (CouponCategory couponCategory : couponsCategories) list.add(Long.toString(couponCategory.id));
		if (radio!=null) for (Radio r : radio) list.add(Long.toString(r.id));
		if (offers!=null) for (Offer off : offers) list.add(Long.toString(off.id));
		if (verifications!=null) for (Verification ver : verifications) list.add(Long.toString(ver.id));
		return list;
	}		
	
	/**
	 * True only when all sixteen checked arrays are null or empty; companyCounters and counters
	 * are not consulted, so a response that holds only those still counts as empty.
	 */
	public boolean isEmpty () {
		return isArrayEmpty(cats) &&
			   isArrayEmpty(people) &&
			   isArrayEmpty(places) &&
			   isArrayEmpty(news) &&
			   isArrayEmpty(events) &&			   
			   isArrayEmpty(texts) &&			   
			   isArrayEmpty(files) &&		
			   isArrayEmpty(companies) && 
			   isArrayEmpty(obits) &&
			   isArrayEmpty(polls) &&
			   isArrayEmpty(budgets) &&
			   isArrayEmpty(reports) &&
			   isArrayEmpty(couponsCategories) &&	
			   isArrayEmpty(radio) &&
			   isArrayEmpty(offers) &&
			   isArrayEmpty(verifications);  
	}
	
	/**
	 * The else-if chain stores just one array, the first non-empty one in this order; for example,
	 * with cats empty and news holding three items, only storeNews runs and any later arrays are
	 * ignored.
	 */
	public void storeResponse (DBAdapter dbAdapter, long catId, long moduleId) {
		if (cats!=null && cats.length>0) dbAdapter.storeCategories(cats, moduleId, catId);
		else if (people!=null && people.length > 0) dbAdapter.storePeoples(people, moduleId, catId);
		else if (places!=null && places.length > 0) dbAdapter.storePlaces(places, moduleId, catId);
		else if (news!=null && news.length >0) dbAdapter.storeNews(news, moduleId, catId);
		else if (events!=null && events.length >0) dbAdapter.storeEvents(events, moduleId, catId);
		else if (texts!=null && texts.length >0) dbAdapter.storeTexts(texts, moduleId, catId);
		else if (files!=null && files.length >0) dbAdapter.storeFiles(files, moduleId, catId);
		else if (companies!=null && companies.length >0) dbAdapter.storeCompanies(companies, moduleId, catId); 
		else if (obits!=null && obits.length >0) dbAdapter.storeObits(obits, moduleId, catId); 
		else if (polls!=null && polls.length >0) dbAdapter.storePolls(polls, moduleId, catId);
		else if (budgets!=null && budgets.length >0) dbAdapter.storeBudget(budgets, moduleId, catId);
		else if (reports!=null && reports.length >0) dbAdapter.storeReports(reports, moduleId, catId);
		else if (couponsCategories!=null && couponsCategories.length >0) dbAdapter.storeCouponCategories(couponsCategories, moduleId, catId);
		else if (radio!=null && radio.length >0) dbAdapter.storeRadio(radio, moduleId, catId);
		else if (offers!=null && offers.length >0) dbAdapter.storeOffers(offers, moduleId, catId);
		else if (verifications!=null) dbAdapter.storeVerifications(verifications, moduleId, catId);
		// A positive catId records ts as the category's last download time; zero or a negative
		// value records it against the module instead. This step runs even when every array was
		// empty.
		if (catId > 0) {
			dbAdapter.storeCategoryLastContentsDownloadTime(catId, moduleId, ts);
		} else {
			dbAdapter.storeModuleLastContentsDownloadTime(moduleId, ts);			
		}
	}
	
		
}
