/*
 * Holds a user's profile, phones, vehicles, payment settings, credit and notification topic as a
 * mutable model whose setters return the instance for chaining. Phones and vehicles are kept in
 * lists that start empty. The put and remove methods treat these lists as sets keyed by each
 * element's equals: they replace a matching entry in place or append a new one, and they recreate
 * a list that was set to null. Credit is stored as a whole Integer, and getCreditDecimal turns it
 * into a BigDecimal through PaymentHelper.
 */
package com.belbetia.belbetia_app.model.user;

import com.belbetia.belbetia_app.model.BaseModel;
import com.belbetia.belbetia_app.model.PaymentUrls;
import com.belbetia.belbetia_app.utils.PaymentHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class User extends BaseModel {
    private String gender;
    private String code;
    private String email;
    private String firstname;
    private String lastname;
    private List<Phone> phone_numbers = new ArrayList<>();
    private List<Vehicle> cars = new ArrayList<>();
    private String country;
    private String facebook_id;
    private String token;
    private PaymentUrls payment;
    private String currency;
    /**
     * Kept as a whole number; callers that need a decimal amount use getCreditDecimal.
     */
    private Integer credit;
    private Integer currency_exponent;
    private String device_id;
    private String notification_topic;
    private boolean post_payment;

    public String getGender() {
        return gender;
    }

    public String getCode() {
        return code;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getFullName() {
        // String concatenation turns a null name into the text null, so a set first name with a
        // null last name gives the first name, a space and then null.
        return firstname + " " + lastname;
    }

    public List<Phone> getPhoneNumbers() {
        return phone_numbers;
    }

    public List<Vehicle> getCars() {
        return cars;
    }

    public String getFacebookId() {return facebook_id;}

    public String getToken() { return token; }

    public PaymentUrls getPaymentUrls() { return payment; }

    public String getCurrency() { return currency; }

    public Integer getCredit() { return credit; }

    /**
     * Passes the raw credit, which is null until setCredit is called, to
     * PaymentHelper.getExponentValue, where the conversion rules live.
     */
    public BigDecimal getCreditDecimal() { return PaymentHelper.getExponentValue(getCredit()); }

    /**
     * True only for a non-null, non-empty value, so an empty string counts as no country.
     */
    public boolean hasCountry(){
        return country != null && !country.isEmpty();
    }

    public boolean hasCurrency(){
        return currency != null && !currency.isEmpty();
    }

    public String getDeviceId() {
        return device_id;
    }

    public String getCountry() {
        return country;
    }

    public boolean isPostPaymentEnabled() {
        return post_payment;
    }

    public User setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public User setCredit(Integer credit) {
        this.credit = credit;
        return this;
    }

    public User setDeviceId(String device_id) {
        this.device_id = device_id;
        return this;
    }

    public User setCountry(String country){
        this.country = country;
        return this;
    }

    public User setFacebookId(String facebook_id) {
        this.facebook_id = facebook_id;
        return this;
    }

    public User setToken(String token) {
        this.token = token;
        return this;
    }

    public User setPaymentUrls(PaymentUrls payment) {
        this.payment = payment;
        return this;
    }

    public User setGender(String gender) {
        this.gender = gender;
        return this;
    }

    public User setCode(String code) {
        this.code = code;
        return this;
    }

    public User setEmail(String email) {
        this.email = email;
        return this;
    }

    public User setFirstname(String firstname) {
        this.firstname = firstname;
        return this;
    }

    public User setLastname(String lastname) {
        this.lastname = lastname;
        return this;
    }

    public User setPhoneNumbers(List<Phone> phones) {
        this.phone_numbers = phones;
        return this;
    }

    /**
     * Replaces the first entry equal to phone at its existing index, which keeps list order, or
     * appends phone when no entry matches. A null list is first replaced with a new empty one.
     */
    public User putPhoneNumber(Phone phone){
        if(phone_numbers == null)
            phone_numbers = new ArrayList<>();

        if(phone_numbers.contains(phone))
            phone_numbers.set(phone_numbers.indexOf(phone), phone);
        else
            phone_numbers.add(phone);

        return this;
    }

    /**
     * Removes only the first entry equal to phone; a null list is left as it is instead of
     * throwing.
     */
    public User removePhoneNumber(Phone phone){
        if(phone_numbers != null && phone_numbers.contains(phone))
            phone_numbers.remove(phone);

        return this;
    }

    public User setCars(List<Vehicle> cars) {
        this.cars = cars;
        return this;
    }

    /**
     * Follows the same replace-or-append rule as putPhoneNumber, matching entries through equals.
     */
    public User putCar(Vehicle car){
        if(cars == null)
            cars = new ArrayList<>();

        if(cars.contains(car))
            cars.set(cars.indexOf(car), car);
        else
            cars.add(car);

        return this;
    }

    public User removeCar(Vehicle car){
        if(cars != null && cars.contains(car))
            cars.remove(car);

        return this;
    }

    public User setPostPaymentEnabled(boolean enabled) {
        this.post_payment = enabled;
        return this;
    }

    public String getNotificationTopic() {
        return notification_topic;
    }

    public User setNotificationTopic(String topic) {
        this.notification_topic = topic;
        return this;
    }
}
