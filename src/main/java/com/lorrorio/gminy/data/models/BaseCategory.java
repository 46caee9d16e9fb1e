package com.lorrorio.gminy.data.models;

/**
 * Common base of Category and CouponCategory. It declares no fields, because both subclasses
 * declare id, thumb, items and isDeleted themselves.
 */
public abstract class BaseCategory {
}
