/*
 * Common base type that every concrete sign-in provider here extends.
 */
package com.draronor.android_sdk.data.sso.providers

abstract class SsoProvider : SsoProviderInterface
