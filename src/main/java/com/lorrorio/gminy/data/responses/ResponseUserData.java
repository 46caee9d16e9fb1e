package com.lorrorio.gminy.data.responses;

/**
 * Profile of the signed-in user, kept as JSON in the user_data_full preference. birth is
 * dd-MM-yyyy.
 */
public class ResponseUserData extends ResponseBase {

    public String username;
    public String name;
    public String surname;
    public String email;
    public String phone;
    public String pesel;
    public String city;
    public String district;
    public String birth;
    public String sex;
}
