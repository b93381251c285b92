package com.talvetra.gamesdk.trade;

/**
 * 支付页的交易配置，目前没有可配置的项
 */
class TradeConfig
{
}
