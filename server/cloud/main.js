// Cloud code of the dictionary's Parse server.

// A word that the dictionary lacks, sent from the app's no-result panel: stored in TrendingQueries,
// a new row or one more request for a word already there.
Parse.Cloud.define('requestNewWord', async (request) => {
  const word = String(request.params.newWord || '').trim();
  if (!word) {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'newWord is required');
  }
  const query = new Parse.Query('TrendingQueries');
  query.equalTo('word', word);
  let trending = await query.first({ useMasterKey: true });
  if (!trending) {
    trending = new Parse.Object('TrendingQueries');
    trending.set('word', word);
  }
  trending.increment('count');
  await trending.save(null, { useMasterKey: true });
  return 'Request for ' + word + ' received';
});
