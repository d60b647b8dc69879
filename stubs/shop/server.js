// Stand-in for the shop's server, which can't be had here: a small working replacement that
// answers every call that the app makes, from catalog.json and the PNG files in images/, with
// orders kept in memory per device uuid. Its bank payment page is a stand-in too: it leaves the
// order unpaid (status Fail) and sends the app back to http://shop.example/.
// Start: node stubs/shop/server.js [port]   (default port 8080, no packages needed)
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');
const querystring = require('querystring');

const data = JSON.parse(fs.readFileSync(path.join(__dirname, 'catalog.json'), 'utf8'));
const port = Number(process.argv[2]) || 8080;
const STATUSES = ['Processing', 'Complete', 'Success', 'Fail', 'Reversed'];
const ordersByUuid = {};
const ordersByInvoice = {};
let nextInvoice = 1001;

const byName = (a, b) => a.name.localeCompare(b.name, 'az');
const findProduct = id => data.products.find(p => p.id === Number(id));
const discounted = p => Number(p.amount) * (1 - p.percent / 100);

function productList(q) {
  const id = Number(q.category);
  if (id !== 0 && !data.categories.some(c => c.id === id)) return [];
  const categories = data.categories.filter(c => c.parent === id)
    .map(c => ({id: c.id, name: c.name, image: c.image}));
  const products = data.products.filter(p => p.category === id).map(p => {
    const row = {id: p.id, name: p.name, image: p.image, on_stock: p.on_stock, amount: p.amount,
      currency: p.currency, percent: p.percent};
    if (p.desc) row.desc = p.desc;
    return row;
  });
  if (q.order === 'name_a') {
    categories.sort(byName);
    products.sort(byName);
  }
  return {category: id, categories, products};
}

function productItem(q) {
  const p = findProduct(q.id);
  if (!p) return [];
  return {name: p.name, desc: p.desc || '', gallery: p.gallery.map(image => ({image}))};
}

function createOrder(q, host) {
  if (!q.uuid || !q.address || !q.first_name || !q.phone) return [];
  const lines = [];
  for (let i = 0; q[`products[${i}][id]`] !== undefined; i++) {
    const p = findProduct(q[`products[${i}][id]`]);
    const qty = Number(q[`products[${i}][qty]`]);
    if (!p || !Number.isInteger(qty) || qty < 1) return [];
    lines.push({id: String(p.id), name: p.name, qty: String(qty), price: discounted(p).toFixed(2)});
  }
  if (lines.length === 0) return [];
  const total = lines.reduce((sum, l) => sum + Number(l.price) * Number(l.qty), 0).toFixed(2);
  const order = {invoice: String(nextInvoice++), total_price: total, status: 'Processing',
    created: String(Math.floor(Date.now() / 1000)), products: lines};
  (ordersByUuid[q.uuid] = ordersByUuid[q.uuid] || []).push(order);
  ordersByInvoice[order.invoice] = order;
  return {form_action: `http://${host}/bank/pay`, invoice: order.invoice, amount: total,
    description: `Sifariş #${order.invoice}`};
}

function history(q) {
  if (!q.uuid) return {status: 'error'};
  if (q.status && q.status !== 'All' && !STATUSES.includes(q.status)) return {status: 'error'};
  const since = q.days && q.days !== 'All' ? Date.now() / 1000 - Number(q.days) * 86400 : 0;
  const found = (ordersByUuid[q.uuid] || [])
    .filter(o => !q.status || q.status === 'All' || o.status === q.status)
    .filter(o => Number(o.created) >= since)
    .sort((a, b) => Number(b.created) - Number(a.created) || Number(b.invoice) - Number(a.invoice));
  const offset = Number(q.offset) || 0;
  const limit = Number(q.limit) || 20;
  return {total_count: found.length, invoices: found.slice(offset, offset + limit)};
}

function deleteOrder(q) {
  const list = ordersByUuid[q.uuid] || [];
  const index = list.findIndex(o => o.invoice === q.invoice);
  if (index < 0) return [];
  list.splice(index, 1);
  delete ordersByInvoice[q.invoice];
  return {status: 'ok', invoice: q.invoice};
}

function clearHistory(q) {
  const list = ordersByUuid[q.uuid] || [];
  if (list.length === 0) return [];
  list.forEach(o => delete ordersByInvoice[o.invoice]);
  delete ordersByUuid[q.uuid];
  return {status: 'ok', removed: list.length};
}

const jsonRoutes = {
  'GET products/list': productList,
  'GET products/item': productItem,
  'POST order/create-order': createOrder,
  'GET order/history': history,
  'POST order/delete-order': deleteOrder,
  'POST order/history-clear': clearHistory,
  'GET news/list': () => ({news: data.news.map(n => ({title: n.title, text: n.text}))}),
};

function send(res, status, type, body, headers) {
  res.writeHead(status, Object.assign({'Content-Type': type}, headers));
  res.end(body);
}

http.createServer((req, res) => {
  let body = '';
  req.on('data', chunk => { body += chunk; });
  req.on('end', () => {
    const url = new URL(req.url, 'http://localhost');
    const route = url.pathname.replace(/^\/+/, '');
    const q = Object.assign(Object.fromEntries(url.searchParams), querystring.parse(body));
    console.log(req.method, route, JSON.stringify(q));
    const handler = jsonRoutes[`${req.method} ${route}`];
    if (handler) return send(res, 200, 'application/json; charset=utf-8', JSON.stringify(handler(q, req.headers.host)));
    if (req.method === 'POST' && route === 'bank/pay') {
      const order = ordersByInvoice[q.invoice];
      if (order) order.status = 'Fail';
      return send(res, 302, 'text/plain', 'Redirect', {Location: 'http://shop.example/'});
    }
    const image = route.match(/^products\/(cats\/small|items\/small|items\/big)\/([\w.-]+\.png)$/);
    const file = image && path.join(__dirname, 'images', image[2]);
    if (req.method === 'GET' && file && fs.existsSync(file)) return send(res, 200, 'image/png', fs.readFileSync(file));
    send(res, 404, 'text/plain', 'Not found');
  });
}).listen(port, () => console.log(`Shop server stand-in on http://localhost:${port}/`));
