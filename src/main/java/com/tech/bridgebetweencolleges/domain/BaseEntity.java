/*
 * Base class that makes its subclasses serializable, with the stream version of this class fixed
 * at 1.
 */
package com.tech.bridgebetweencolleges.domain;

import java.io.Serializable;

/**
 * 实体类的基类
 */
public class BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;
}
